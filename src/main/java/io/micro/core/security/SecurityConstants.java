/*
 * Holds shared security strings: the anonymous role, the Bearer scheme name and the token key; the
 * class cannot be instantiated.
 */
package io.micro.core.security;

public final class SecurityConstants {
    public static final String ROLE_ANONYMOUS = "anonymous";
    public static final String AUTHENTICATION_SCHEME = "Bearer";
    public static final String AUTHENTICATION_TOKEN = "token";

    private SecurityConstants() {
        throw new AssertionError();
    }
}
