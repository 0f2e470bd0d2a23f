/*
 * Rejects any request that lacks an X-Requested-By header with 400, except GET, HEAD and OPTIONS;
 * a cross-site HTML form cannot add such a custom header.
 */
package io.micro.core.security.filter;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.Set;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

public class CsrfProtectionFilter implements ContainerRequestFilter {

    private static final Set<String> METHODS_TO_IGNORE = ImmutableSet.of("GET", "HEAD", "OPTIONS");

    private static final String HEADER_NAME = "X-Requested-By";

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        if (METHODS_TO_IGNORE.contains(requestContext.getMethod())) {
            return;
        }

        // Only the header's presence is checked; any value, an empty one included, is accepted.
        if (!requestContext.getHeaders().containsKey(HEADER_NAME)) {
            requestContext.abortWith(FilterConstants.responseBadRequest());
        }
    }

}
