package io.micro.boot.monitoring;

import java.util.Collection;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.springframework.boot.actuate.endpoint.Endpoint;

/**
 * Serves the data of the actuator endpoints at monitoring/{id}. A sensitive endpoint answers only a
 * caller in one of the allowed roles.
 */
@Path("monitoring")
public class MonitoringProvider {

  private final Set<String> rolesAllowed;
  private final Collection<Endpoint> endpoints;

  public MonitoringProvider(Set<String> rolesAllowed, Collection<Endpoint> endpoints) {
    this.rolesAllowed = rolesAllowed;
    this.endpoints = endpoints;
  }

  /**
   * Open to anonymous callers, so that the authentication filter still reads a token when one is
   * sent; an unknown or disabled id is 404, a sensitive endpoint without the role 403.
   */
  @GET
  @Path("{id}")
  @PermitAll
  @Produces(MediaType.APPLICATION_JSON)
  public Response monitoring(@PathParam("id") String id, @Context SecurityContext securityContext) {
    Endpoint<?> endpoint = endpoints.stream()
        .filter(candidate -> candidate.isEnabled() && candidate.getId().equals(id))
        .findFirst()
        .orElseThrow(NotFoundException::new);
    if (endpoint.isSensitive() && rolesAllowed.stream().noneMatch(securityContext::isUserInRole)) {
      return Response.status(Response.Status.FORBIDDEN).build();
    }
    return Response.ok(endpoint.invoke()).build();
  }
}
