package io.micro.common;

import org.apache.commons.lang3.StringUtils;

/**
 * Blank checks: null, empty and whitespace-only strings are blank.
 */
public final class Strings {

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    private Strings() {
        throw new AssertionError();
    }
}
