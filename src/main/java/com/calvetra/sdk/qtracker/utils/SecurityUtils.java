package com.calvetra.sdk.qtracker.utils;

/**
 * Stand-in where the code hides its secrets: there is no decoder, values pass through unchanged.
 */
public class SecurityUtils {
    public static String decrypt(String value) {
        return value;
    }
}
