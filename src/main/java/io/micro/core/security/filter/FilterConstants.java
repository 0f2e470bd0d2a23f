package io.micro.core.security.filter;

import javax.ws.rs.core.Response;

final class FilterConstants {

    static final String RESOURCE_METHOD_INVOKER = "org.jboss.resteasy.core.ResourceMethodInvoker";

    static final Response RESPONSE_BAD_REQUEST = Response.status(Response.Status.BAD_REQUEST).build();
    static final Response RESPONSE_UNAUTHORIZED = Response.status(Response.Status.UNAUTHORIZED).build();
    static final Response RESPONSE_FORBIDDEN = Response.status(Response.Status.FORBIDDEN).build();

}
