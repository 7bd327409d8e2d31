package com.nornera.android.core.private_;

/**
 * Async result callback. One of the two methods receives the outcome.
 */
public interface ResponseCallback<G>
{

  /**
   * Reports any error that may occur during execution.
   *
   * @param error
   *    Object containing error information.
   *
   */
  void onFailure(ApiException error);

  /**
   * Fired when operation completes successfully.
   *
   * @param response
   *    Information returned after completing the operation.
   *
   */
  void onSuccess(G response);

}
