package io.micro.core.security.filter;

import javax.ws.rs.core.Response;

final class FilterConstants {

    static final String RESOURCE_METHOD_INVOKER = "org.jboss.resteasy.core.ResourceMethodInvoker";

    // a new response each time, as response filters add their headers to it
    static Response responseBadRequest() {
        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    static Response responseUnauthorized() {
        return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    static Response responseForbidden() {
        return Response.status(Response.Status.FORBIDDEN).build();
    }

}
