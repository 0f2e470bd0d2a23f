/*
 * A request filter at authentication priority decides, from the matched resource method's
 * annotations, whether a token is required and where to read it, then hands it to an
 * AuthenticationStrategy together with the configured verifiers. A method-level DenyAll aborts
 * with 401. A method-level PermitAll, or a class-level PermitAll when the method has no
 * RolesAllowed, Authenticated or TokenSecured, lets the request through after an optional
 * authentication attempt. All other methods need a token, read from a query parameter for
 * TokenSecured methods and from the Authorization header otherwise. Role checks are left to
 * AuthorizationFilter, which runs later because its priority value is higher.
 */
package io.micro.core.security.filter;

import io.micro.annotation.Authenticated;
import io.micro.annotation.TokenSecured;
import io.micro.core.security.AuthenticationStrategy;
import io.micro.core.security.AuthenticationTokenVerifier;
import io.micro.core.security.SecurityConstants;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Priority;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Priority(Priorities.AUTHENTICATION)
public class AuthenticationFilter implements ContainerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationFilter.class);

    /**
     * Used in place of the configured verifiers when an open endpoint receives no usable
     * Authorization header.
     */
    private static final List<AuthenticationTokenVerifier> ANONYMOUS_VERIFIERS =
            Collections.singletonList(AuthenticationTokenVerifier.ANONYMOUS);

    /**
     * Both setters replace the contents of this one list instance.
     */
    private final List<AuthenticationTokenVerifier> tokenVerifiers = new ArrayList<>();

    /**
     * Default strategy; the setter rejects null.
     */
    private AuthenticationStrategy authenticationStrategy = AuthenticationStrategy.atLeastOneSuccess();


    /**
     * Null leaves the current verifiers unchanged; otherwise the entries are copied in, replacing
     * the old ones, so later changes to the caller's list have no effect here.
     */
    public AuthenticationFilter setTokenVerifiers(List<AuthenticationTokenVerifier> tokenVerifiers) {
        if (tokenVerifiers != null) {
            this.tokenVerifiers.clear();
            this.tokenVerifiers.addAll(tokenVerifiers);
        }
        return this;
    }

    /**
     * Varargs form of the same replacement; calling it with no arguments empties the list.
     */
    public AuthenticationFilter setTokenVerifiers(AuthenticationTokenVerifier... tokenVerifiers) {
        if (tokenVerifiers != null) {
            this.tokenVerifiers.clear();
            this.tokenVerifiers.addAll(Arrays.asList(tokenVerifiers));
        }
        return this;
    }

    public AuthenticationFilter setAuthenticationStrategy(AuthenticationStrategy authenticationStrategy) {
        this.authenticationStrategy = Objects.requireNonNull(authenticationStrategy, "authenticationStrategy cannot be null");
        return this;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // Get the resource method which matches with the requested URL
        ResourceMethodInvoker methodInvoker = (ResourceMethodInvoker) requestContext.getProperty(FilterConstants.RESOURCE_METHOD_INVOKER);
        // The RESTEasy invoker stored under this property gives the matched Java method, whose
        // annotations drive every decision below.
        Method method = methodInvoker.getMethod();

        String token = null;

        // Checked before PermitAll, so a method carrying both annotations is denied.
        if (method.isAnnotationPresent(DenyAll.class)) {
            requestContext.abortWith(FilterConstants.responseUnauthorized());
            return;
        }

        // Open endpoints still try to authenticate so that a valid token can give the request an
        // identity, but the outcome never blocks the request.
        if (method.isAnnotationPresent(PermitAll.class)) {
            //allow any user/pass all authentication including anonymous user
            collectAuthenticationInfo(requestContext);
            return;
        }

        // A class-level PermitAll yields to any auth annotation on the method; a class-level
        // DenyAll is not checked in this filter.
        if (method.getDeclaringClass().isAnnotationPresent(PermitAll.class)) {
            //if class is @PermitAll but not marked any annotation on method
            boolean hasAnyAuthAnnotations = method.isAnnotationPresent(RolesAllowed.class)
                    || method.isAnnotationPresent(Authenticated.class)
                    || method.isAnnotationPresent(TokenSecured.class);

            if (!hasAnyAuthAnnotations) {
                //allow any user
                collectAuthenticationInfo(requestContext);
                return;
            }
        }

        // Extract the token from the HTTP Authorization header or from uri query parameter
        // if it's sse resource using token secured annotation
        if (method.isAnnotationPresent(TokenSecured.class)) {
            // A missing parameter aborts with 401; a present one is trimmed and passed on even if
            // it is blank.
            MultivaluedMap<String, String> params = requestContext.getUriInfo().getQueryParameters();
            token = params.getFirst(SecurityConstants.AUTHENTICATION_TOKEN);
            if (token == null) {
                //send the 401 code response and abort
                requestContext.abortWith(FilterConstants.responseUnauthorized());
                return;
            }
            token = token.trim();
        } else {
            String authorizationHeader = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
            // Validate the Authorization header
            // Extract the token
            if (authorizationHeader == null || !authorizationHeader.trim().startsWith(SecurityConstants.AUTHENTICATION_SCHEME)) {
                //send the 401 code response and abort
                requestContext.abortWith(FilterConstants.responseUnauthorized());
                LOG.debug("No authorization info provided, access denied.");
                return;
            }
            // Example: for scheme S, the header "  S  abc " is trimmed, its first S.length()
            // characters are dropped and the rest is trimmed again, giving "abc".
            token = authorizationHeader.trim().substring(SecurityConstants.AUTHENTICATION_SCHEME.length()).trim();
        }

        // A false result from the strategy, or any exception it throws, ends in 401; exceptions
        // are also logged as errors.
        try {
            LOG.debug("Verifying... access token for request: {}", requestContext.getUriInfo().getRequestUri());
            //authenticate the token against all token verifiers using the configured strategy
            if (authenticationStrategy != null && !authenticationStrategy.authenticate(tokenVerifiers, token, requestContext)) {
                requestContext.abortWith(FilterConstants.responseUnauthorized());
            }
        } catch (Exception e) {
            //send the 401 code response and abort the verification process
            requestContext.abortWith(FilterConstants.responseUnauthorized());
            LOG.error(String.format("Authentication failed: %s", e.getMessage()), e);
        }
    }

    /**
     * Authenticates an open request where it can: a header with the scheme is tried against the
     * configured verifiers, and otherwise the anonymous verifier runs with a null token; the
     * strategy's result is ignored.
     */
    private void collectAuthenticationInfo(ContainerRequestContext requestContext) {
        if (authenticationStrategy != null) {
            String authorizationHeader = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
            if (authorizationHeader != null && authorizationHeader.trim().startsWith(SecurityConstants.AUTHENTICATION_SCHEME)) {
                String token = authorizationHeader.trim().substring(SecurityConstants.AUTHENTICATION_SCHEME.length()).trim();
                authenticationStrategy.authenticate(tokenVerifiers, token, requestContext);
                return;
            }
            authenticationStrategy.authenticate(ANONYMOUS_VERIFIERS, null, requestContext);
        }
    }

}
