package com.elderen;

/**
 * 用于管理程序每个类的 LogTag，方面tag的修改
 * 
 */
public class LogUtil {

    /**
     * Prefixes the simple class name, so NotificationReceiver becomes
     * "Elderen_NotificationReceiver".
     */
    public static String makeLogTag(Class cls) {
        return  "Elderen_" + cls.getSimpleName();
    }

}
