/*
 * True for null or zero-length text; whitespace counts as content.
 */
package com.lantetro.school;

public class StringUtils {

    public static boolean isEmpty(String text) {
        if (text == null)
            return true;
        else if (text.equals(""))
            return true;
        return false;
    }
}
