package com.aldelin.sgcp.util;

/**
 * debug时调试单元
 */
public class Debug {
    /**
     * 不做任何输出
     *
     * @param text
     */
    public static void Log(Object text) {
    }
}
