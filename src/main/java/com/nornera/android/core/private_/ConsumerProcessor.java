/*
 * Adapts a side-effect-only accept method to Processor: process forwards to consume, which calls
 * accept and always returns null.
 */
package com.nornera.android.core.private_;

abstract public class ConsumerProcessor<ParameterType> implements Processor<ParameterType, Void>
{
    @Override
    public Void process(ParameterType parameterType)
    {
        return consume(parameterType);
    }

    public Void consume(ParameterType parameterType)
    {
        accept(parameterType);
        return null;
    }

    abstract public void accept(ParameterType parameterType);
}
