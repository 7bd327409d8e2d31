package com.nornera.android.core.util;

import com.nornera.android.core.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds a do-nothing implementation of an interface that logs the given message on every call and
 * answers with the default value of the return type.
 */
public final class StubFactory
{
    private StubFactory()
    {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, final String tag, final String message)
    {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        Logger.logWarning(tag, method.getName() + ": " + message);
                        return defaultValue(method.getReturnType());
                    }
                });
    }

    private static Object defaultValue(Class<?> type)
    {
        if (type == boolean.class)
        {
            return false;
        }
        if (type == char.class)
        {
            return '\0';
        }
        if (type == byte.class || type == short.class || type == int.class)
        {
            return (int) 0;
        }
        if (type == long.class)
        {
            return 0L;
        }
        if (type == float.class)
        {
            return 0f;
        }
        if (type == double.class)
        {
            return 0d;
        }
        return null;
    }
}
