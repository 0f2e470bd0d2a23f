/*
 * Exposes Claims to JAX-RS as a SecurityContext: the user principal and role checks come from the
 * claims, while a separate run-as principal can be set and cleared.
 */
package io.micro.core.security;

import java.security.Principal;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.core.SecurityContext;

/**
 * A simple security context which is responsible for authentication and authorization purpose
 */
public class SimpleSecurityContext implements SecurityContext {

    private final Claims claims;

    /**
     * Run-as identity, null when none is set; RestoreContextResponseFilter clears it after each
     * response.
     */
    private final AtomicReference<Principal> runAsPrincipal;

    public SimpleSecurityContext(Claims claims) {
        this.claims = claims;
        this.runAsPrincipal = new AtomicReference<>();
    }

    @Override
    public String getAuthenticationScheme() {
        return SecurityConstants.AUTHENTICATION_SCHEME;
    }

    @Override
    public Principal getUserPrincipal() {
        // Builds a new SimplePrincipal on every call rather than caching one.
        return new SimplePrincipal(this.claims);
    }

    public Principal getRunAsPrincipal() {
        return runAsPrincipal.get();
    }

    public void setRunAsPrincipal(String user) {
        runAsPrincipal.set(new RunAsPrincipal(user));
    }

    public boolean isRunAs() {
        return runAsPrincipal.get() != null;
    }

    public void clearRunAs() {
        runAsPrincipal.set(null);
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean isUserInRole(String role) {
        // Role membership comes only from the claims' roles; a run-as principal has no effect on
        // it.
        return claims.getRoles().contains(role);
    }

}
