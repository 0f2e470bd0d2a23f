/*
 * Decides whether a token authenticates a request from a list of verifiers; each factory call
 * returns a new instance requiring any verifier, all verifiers, or none.
 */
package io.micro.core.security;

import java.util.List;

import javax.ws.rs.container.ContainerRequestContext;

public interface AuthenticationStrategy {
    boolean authenticate(List<AuthenticationTokenVerifier> tokenVerifiers, String token, ContainerRequestContext requestContext);

    static AuthenticationStrategy atLeastOneSuccess() {
        return new AuthenticationStrategies.AtLeastOneSuccess();
    }

    static AuthenticationStrategy allSuccess() {
        return new AuthenticationStrategies.AllSuccess();
    }

    static AuthenticationStrategy none() {
        return new AuthenticationStrategies.None();
    }

}
