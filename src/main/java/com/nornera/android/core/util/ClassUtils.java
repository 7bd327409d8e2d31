package com.nornera.android.core.util;

public final class ClassUtils
{
    private ClassUtils()
    {
    }

    public static boolean isClassAvailable(String className)
    {
        try
        {
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return false;
        }
    }
}
