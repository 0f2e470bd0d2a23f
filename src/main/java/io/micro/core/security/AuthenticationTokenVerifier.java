/*
 * Checks one token against a request; ANONYMOUS is one shared verifier that admits every caller.
 */
package io.micro.core.security;

import javax.ws.rs.container.ContainerRequestContext;

public interface AuthenticationTokenVerifier {
    AuthenticationTokenVerifier ANONYMOUS = new AnonymousVerifier();

    boolean verifyToken(String token, ContainerRequestContext requestContext);
}
