/*
 * Adapts a no-argument compute method to Processor: process passes through processVoid, which
 * returns compute's result and ignores the Void argument.
 */
package com.nornera.android.core.private_;

abstract public class SupplierProcessor<ResultType> implements Processor<Void, ResultType>
{
    public ResultType processVoid(Void _void) throws Exception
    {
        return compute();
    }

    @Override
    public ResultType process(Void _void) throws Exception
    {
        return processVoid(_void);
    }

    abstract public ResultType compute() throws Exception;
}
