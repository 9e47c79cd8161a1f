package org.cocos2dx.lib.lua;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Log;

/**
 * Reflective lookups that return null on any failure, so callers can fall back to a default.
 */
public class Cocos2dxReflectionHelper {
    public static final String TAG = "Cocos2dxReflectionHelper";

    /**
     * Returns the value of the static field named constantName.
     */
    public static <T> T getConstantValue(final Class aClass, final String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (Exception e) {
            Log.e(TAG, "can not get " + constantName + " from " + aClass.getName(), e);
        }
        return null;
    }

    /**
     * Calls the public method methodName on instance.
     */
    public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
                                             final Class[] parameterTypes, final Object[] parameters) {
        try {
            final Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            Log.e(TAG, "can not invoke " + methodName + " on " + instance.getClass().getName(), e);
        }
        return null;
    }
}
