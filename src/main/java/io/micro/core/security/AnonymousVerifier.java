/*
 * Accepts every token, including null, and gives the request one shared static security context
 * whose claims have subject "anonymous" and the single role "anonymous".
 */
package io.micro.core.security;

import static io.micro.core.security.SecurityConstants.ROLE_ANONYMOUS;

import com.google.common.collect.ImmutableSet;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;

public class AnonymousVerifier implements AuthenticationTokenVerifier {
    private static final SecurityContext ANONYMOUS_SECURITY_CONTEXT = new SimpleSecurityContext(new Claims(ROLE_ANONYMOUS, ImmutableSet.of(ROLE_ANONYMOUS)));
    @Override
    public boolean verifyToken(String token, ContainerRequestContext requestContext) {
        requestContext.setSecurityContext(ANONYMOUS_SECURITY_CONTEXT);
        return true;
    }
}
