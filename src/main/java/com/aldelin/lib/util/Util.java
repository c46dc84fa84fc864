package com.aldelin.lib.util;

/**
 * Small checks shared by the library.
 */
public class Util {

    /**
     * @return true when the text is not null and not blank
     */
    public static boolean isLegal(String text) {
        return text != null && text.trim().length() > 0;
    }
}
