package com.sdk.lib.util;

import java.lang.reflect.Method;

/**
 * Calls a method found on a class or one of its superclasses.
 */
public class ReflectionUtils {

    public static Object invokeMethod(Class cls, String name, Object target, Class[] types, Object[] args) throws Exception {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
