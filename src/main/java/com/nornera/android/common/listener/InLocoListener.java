/*
 * A generic single-method callback that receives a Result wrapping a T.
 */
package com.nornera.android.common.listener;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public interface InLocoListener<T>
{

  void onResult(Result<T> result);

}
