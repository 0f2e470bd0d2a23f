/*
 * Adapts a TokenVerificationService to the per-request verifier: the callback puts a
 * SimpleSecurityContext built from the service's claims on the request, and the service's verdict
 * is returned.
 */
package io.micro.core.security;

import javax.ws.rs.container.ContainerRequestContext;

public class AccessTokenVerifier implements AuthenticationTokenVerifier {
    private final TokenVerificationService verificationService;
    public AccessTokenVerifier(TokenVerificationService verificationService) {
        this.verificationService = verificationService;
    }

    @Override
    public boolean verifyToken(String token, ContainerRequestContext requestContext) {
        return verificationService.verifyToken(token, claimsResult -> requestContext.setSecurityContext(new SimpleSecurityContext(claimsResult)));
    }
}
