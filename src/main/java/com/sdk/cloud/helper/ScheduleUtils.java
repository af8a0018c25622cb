/*
 * Maps view-type codes to schedule screen codes and route names. getCode turns -6001, -12001 and
 * -6002 into 202, 214 and 215, and anything else gives 0. The is-methods test for 214 and 215, and
 * getRouteName picks the request route.
 */
package com.sdk.cloud.helper;

public class ScheduleUtils {

    public static int getDefaultCode() {
        return 203;
    }

    public static int getCode(int preCode) {
        if (preCode == -6001) {
            return 202;
        } else if (preCode == -12001) {
            return 214;
        } else if (preCode == -6002) {
            return 215;
        }
        return 0;
    }
    public static boolean isDetailCode(int code) {
        return code == 214;
    }

    public static boolean isListCode(int code) {
        return code == 215;
    }
    /**
     * Codes 202 and 203, plus any code not listed, all route to "schedule".
     */
    public static String getRouteName(int listCode) {
        switch (listCode) {
            case 202:
                return "schedule";
            case 203:
                return "schedule";
            case 215:
                return "schlist";
            case 214:
                return "schdetail";
            default:
                return "schedule";
        }
    }

}
