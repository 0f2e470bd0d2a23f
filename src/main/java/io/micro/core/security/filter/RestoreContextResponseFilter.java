/*
 * A response filter drops the run-as principal from a SimpleSecurityContext once the response is
 * produced, so a run-as identity lasts only for the request that set it.
 */
package io.micro.core.security.filter;

import io.micro.core.security.SimpleSecurityContext;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(Priorities.USER)
public class RestoreContextResponseFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
            throws IOException {
        SecurityContext ctx = requestContext.getSecurityContext();
        // isAssignableFrom also matches subclasses; other SecurityContext types are left
        // untouched.
        if (SimpleSecurityContext.class.isAssignableFrom(ctx.getClass())) {
            SimpleSecurityContext.class.cast(ctx).clearRunAs();
        }
    }

}
