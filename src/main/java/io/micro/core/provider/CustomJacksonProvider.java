/*
 * Registers a RESTEasy Jackson provider whose constructor swaps in the shared ObjectMappers mapper
 * for JSON reading and writing.
 */
package io.micro.core.provider;

import io.micro.support.ObjectMappers;

import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;

@Provider
public class CustomJacksonProvider extends ResteasyJackson2Provider {

	public CustomJacksonProvider() {
		super();
		this.setMapper(ObjectMappers.getObjectMapper());
	}
}
