package com.dalrarel.lib.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Methods and fields are looked up on the class and then on its superclasses,
 * private ones included.
 */
public class RefInvoke {

    private static Method findMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }

    public static Object invokeMethodWithException(Class<?> clazz, String methodName, Object target,
                                                   Class<?>[] paramTypes, Object[] params)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return findMethod(clazz, methodName, paramTypes).invoke(target, params);
    }

    /**
     * Returns null when the method is missing or throws.
     */
    public static Object invokeMethod(Class<?> clazz, String methodName, Object target,
                                      Class<?>[] paramTypes, Object[] params) {
        try {
            return invokeMethodWithException(clazz, methodName, target, paramTypes, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the class or method is missing or the call throws.
     */
    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] paramTypes, Object[] params) {
        try {
            return invokeMethodWithException(Class.forName(className), methodName, null, paramTypes, params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the field is missing or cannot be read.
     */
    public static Object getFieldOjbect(Class<?> clazz, Object target, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
