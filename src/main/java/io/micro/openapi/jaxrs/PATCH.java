package io.micro.openapi.jaxrs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

/**
 * <p>
 * JAX-RS annotation for mapping PATCH request methods to the methods of
 * resources, sub-resources and sub-resource locators, which provide processing
 * logic for particular request media types.
 * </p>
 *
 * @see javax.ws.rs.DELETE
 * @see javax.ws.rs.GET
 * @see javax.ws.rs.HEAD
 * @see javax.ws.rs.OPTIONS
 * @see javax.ws.rs.POST
 * @see javax.ws.rs.PUT
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@HttpMethod("PATCH")
public @interface PATCH {
}
