/*
 * Holds one static check on a string's first character.
 */
package com.mireza.music.filter;

public class DigitalUtil {

    /**
     * 是否以数字开头
     */
    public static boolean isDigital(String text) {
        // Null or empty gives false. Non-ASCII digits also count.
        return text != null && text.length() > 0 && Character.isDigit(text.charAt(0));
    }
}
