/*
 * A request filter at authorization priority enforces PermitAll, DenyAll, Authenticated and
 * RolesAllowed on the matched resource method, and falls back to the declaring class only when the
 * method carries none of them. It runs after AuthenticationFilter and reads roles from whatever
 * SecurityContext the request holds by then. A request whose method and class carry none of these
 * annotations passes unchecked.
 */
package io.micro.core.security.filter;

import io.micro.annotation.Authenticated;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.annotation.Priority;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Priority(Priorities.AUTHORIZATION)
public class AuthorizationFilter implements ContainerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(AuthorizationFilter.class);

    @Override
    public void filter(ContainerRequestContext requestContext) {
        // Get the resource class which matches with the requested URL
        // Extract the roles declared by it
        ResourceMethodInvoker methodInvoker = (ResourceMethodInvoker) requestContext.getProperty(FilterConstants.RESOURCE_METHOD_INVOKER);
        Method method = methodInvoker.getMethod();

        // annotation on method should override annotation on class
        // check if PermitAll(anonymous), DenyAll? Authenticate? or any user with role?
        if (method.isAnnotationPresent(PermitAll.class)) {
            LOG.debug("Method: {} allow all roles, skip authz check", method);
            return;
        }

        if (method.isAnnotationPresent(DenyAll.class)) {
            LOG.debug("Method: {} deny any roles, denied", method);
            requestContext.abortWith(FilterConstants.responseUnauthorized());
            return;
        }

        // No role is needed; having passed AuthenticationFilter is enough.
        if (method.isAnnotationPresent(Authenticated.class)) {
            LOG.debug("Method: {} allows all authenticated roles", method);
            return;
        }

        RolesAllowed rolesAnnotation = method.getAnnotation(RolesAllowed.class);
        if (rolesAnnotation != null) {
            LOG.debug("Method: {} allow roles: {} ", method, Arrays.toString(rolesAnnotation.value()));
            // Any one listed role suffices; a failed role check answers 401, not 403.
            if (!isRolesAllowed(requestContext, rolesAnnotation)) {
                requestContext.abortWith(FilterConstants.responseUnauthorized());
            }
            return;
        }

        //cannot find annotation on method, find from the class
        Class<?> clazz = method.getDeclaringClass();
        // At class level the order is DenyAll, PermitAll, Authenticated, RolesAllowed, unlike the
        // method-level order above.
        if (clazz.isAnnotationPresent(DenyAll.class)) {
            LOG.debug("Class: {} deny any roles", clazz);
            requestContext.abortWith(FilterConstants.responseUnauthorized());
            return;
        }

        if (clazz.isAnnotationPresent(PermitAll.class)) {
            LOG.debug("Class: {} allow all roles", clazz);
            return;
        }

        if (clazz.isAnnotationPresent(Authenticated.class)) {
            LOG.debug("Class: {} allows all authenticated roles", clazz);
            return;
        }

        // When the class carries none of these annotations either, the filter returns without
        // aborting.
        if (clazz.isAnnotationPresent(RolesAllowed.class)) {
            RolesAllowed rolesAnnotationOfClass = clazz.getAnnotation(RolesAllowed.class);
            LOG.debug("Class: {} allow roles: {} ", clazz, Arrays.toString(rolesAnnotationOfClass.value()));
            if (!isRolesAllowed(requestContext, rolesAnnotationOfClass)) {
                requestContext.abortWith(FilterConstants.responseUnauthorized());
            }
        }

    }

    /**
     * True when the security context reports the user in at least one listed role; duplicate role
     * names are removed first, and an empty value array gives false.
     */
    private boolean isRolesAllowed(ContainerRequestContext requestContext, RolesAllowed rolesAllowed) {
        if (rolesAllowed == null) return false;
        return Stream.of(rolesAllowed.value()).distinct()
                .anyMatch(role -> requestContext.getSecurityContext().isUserInRole(role));
    }

}
