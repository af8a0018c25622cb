package com.galtator.store.helper;

import com.dalrarel.lib.util.RefInvoke;

public class SystemProps {

    /**
     * Reads a system property through android.os.SystemProperties; "" when it is unset or
     * unreadable.
     */
    public static String getSystemProp(String key) {
        Object value = RefInvoke.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[]{String.class}, new Object[]{key});
        return value == null ? "" : value.toString();
    }
}
