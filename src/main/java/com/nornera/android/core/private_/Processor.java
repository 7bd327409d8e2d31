/*
 * A single-method transform from a parameter to a result that may throw any Exception.
 */
package com.nornera.android.core.private_;

public interface Processor<ParameterType, ResultType>
{
    ResultType process(ParameterType parameterType) throws Exception;
}
