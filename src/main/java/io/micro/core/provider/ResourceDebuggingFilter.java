/*
 * Request filter that reads the request, its URI and the matched resources into locals, then
 * returns without changing or aborting the request.
 */
package io.micro.core.provider;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Request;

public class ResourceDebuggingFilter implements ContainerRequestFilter {

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		// Locals kept for inspecting the incoming request in a debugger
		Request request = requestContext.getRequest();
		URI reqUri = requestContext.getUriInfo().getRequestUri();
		// Not annotated with PreMatching, so by the time this runs the matched resource instances
		// can be inspected here.
		List<Object> resources = requestContext.getUriInfo().getMatchedResources();

	}

}
