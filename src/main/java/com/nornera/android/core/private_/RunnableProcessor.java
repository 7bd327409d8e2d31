/*
 * Adapts a no-argument, no-result execute method to Processor: process calls processVoid, which
 * runs execute and returns null.
 */
package com.nornera.android.core.private_;

abstract public class RunnableProcessor implements Processor<Void, Void>
{
    public Void processVoid(Void parameter) throws Exception
    {
        execute();
        return null;
    }

    @Override
    public Void process(Void parameter) throws Exception
    {
        return processVoid(parameter);
    }

    abstract public void execute() throws Exception;
}
