/*
 * Turns an exception escaping a REST resource into a JSON ErrorResponse carrying a status code and
 * a message. toResponse logs the exception, then tests its kind in a fixed order and returns at
 * the first match. Integrity violations and other unmatched failures become 500, malformed JSON
 * and bean validation failures become 400, and JAX-RS not-found and client errors keep their own
 * status. The injected servlet request supplies the path for not-found messages.
 */
package io.micro.core.provider;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import io.micro.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Path;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a mapper for any exception thrown in rest services.
 *
 */
@Provider
public class RestExceptionMapper implements ExceptionMapper<Exception> {

	private static final Logger LOG = LoggerFactory.getLogger(RestExceptionMapper.class);

	@Context
	private HttpServletRequest currentRequest;

	@Override
	public Response toResponse(Exception e) {
		LOG.error("Got API exception", e);

		// Matched by class name text rather than by type, so any class whose name contains this
		// text hits this branch, and the client gets a generic message instead of the cause.
		if (e.getClass().getName().contains("DataIntegrityViolationException")) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(new ErrorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
							"Internal server error, try later"))
					.type(MediaType.APPLICATION_JSON).build();

		} else if (e instanceof JsonProcessingException) {
			return Response.status(Response.Status.BAD_REQUEST).entity(
					new ErrorResponse(Response.Status.BAD_REQUEST.getStatusCode(), "Bad JSON data format"))
					.type(MediaType.APPLICATION_JSON).build();

		} else if (e instanceof NotFoundException) {
			// Must stay before the ClientErrorException branch, its superclass, or this
			// path-specific message is never used; a non-null entity is cast to String and becomes
			// the message.
			Response notFound = ((NotFoundException) e).getResponse();
			return Response.status(notFound.getStatus())
					.entity(new ErrorResponse(notFound.getStatus(),
							notFound.getEntity() == null
									? "Requested resource not found at path:" + currentRequest.getRequestURI()
									: (String)notFound.getEntity()))
					.type(MediaType.APPLICATION_JSON).build();
		} else if (e instanceof ClientErrorException) {
			Response clientError = ((ClientErrorException) e).getResponse();
			// Cast to String; when there is no entity, the exception's own message is used
			// instead.
			String message = (String)clientError.getEntity();
			return Response
					.status(clientError.getStatus()).entity(
							new ErrorResponse(clientError.getStatus(), message == null ? e.getMessage() : message))
					.type(MediaType.APPLICATION_JSON).build();
		} else if (e instanceof ConstraintViolationException) {

			List<String> messages = new ArrayList<String>();
			ConstraintViolationException ex = (ConstraintViolationException) e;
			for (ConstraintViolation<?> cv : ex.getConstraintViolations()) {
				// The last node of the property path names the violated field or parameter.
				Path.Node node = Iterables.getLast(cv.getPropertyPath());
				LOG.debug("msg: {}, name: {}, template: {}", cv.getMessage(), node.getName(), cv.getMessageTemplate());
				// Every {0} in the message becomes that name, e.g. "{0} must not be null" on field
				// age gives "age must not be null".
				messages.add(cv.getMessage().replace("{0}", node.getName()));
			}

			// Messages are joined with "; " into one 400 body; an empty violation set yields an
			// empty message.
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new ErrorResponse(Response.Status.BAD_REQUEST.getStatusCode(),
							Joiner.on("; ").join(messages)))
					.type(MediaType.APPLICATION_JSON).build();
		}

		// Fallback for any unmatched exception; the localized message may be null.
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new ErrorResponse(
				Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), e.getLocalizedMessage())).type(MediaType.APPLICATION_JSON).build();
	}

}
