/*
 * Holds package-private strategies, returned by AuthenticationStrategy's factories, that combine a
 * list of verifiers into one authentication result.
 */
package io.micro.core.security;

import java.util.List;

import javax.ws.rs.container.ContainerRequestContext;

final class AuthenticationStrategies {
    static class AtLeastOneSuccess implements AuthenticationStrategy {

        @Override
        public boolean authenticate(List<AuthenticationTokenVerifier> tokenVerifiers, String token, ContainerRequestContext requestContext) {
            // anyMatch stops at the first verifier that succeeds, so later verifiers never run and
            // never set a security context; an empty list fails.
            return tokenVerifiers.stream().anyMatch(verifier -> verifier.verifyToken(token, requestContext));
        }
    }

    static class AllSuccess implements AuthenticationStrategy {

        @Override
        public boolean authenticate(List<AuthenticationTokenVerifier> tokenVerifiers, String token, ContainerRequestContext requestContext) {
            // allMatch stops at the first failing verifier; an empty list succeeds, since no
            // verifier fails.
            return tokenVerifiers.stream().allMatch(verifier -> verifier.verifyToken(token, requestContext));
        }
    }

    static class None implements AuthenticationStrategy {

        @Override
        public boolean authenticate(List<AuthenticationTokenVerifier> tokenVerifiers, String token, ContainerRequestContext requestContext) {
            // The verifiers are never called, so no security context is set on the request.
            return true;
        }
    }
}
