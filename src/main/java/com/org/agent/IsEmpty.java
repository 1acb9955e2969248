/*
 * Treats null, the empty string and the literal text "null" as empty.
 */
package com.org.agent;

public class IsEmpty {
    public static boolean isEmpty(String input) {
        return null == input || "".equals(input) || "null".equals(input);
    }
}
