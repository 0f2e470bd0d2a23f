package io.micro.openapi;

import com.fasterxml.jackson.datatype.jsr353.JSR353Module;

import io.micro.core.provider.openapi.ApiResource;
import io.swagger.jaxrs.listing.SwaggerSerializers;
import io.swagger.util.Json;
import io.swagger.util.Yaml;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * Writes the Swagger definition as JSON or YAML with swagger's own mappers.
 */
@Provider
@Produces({MediaType.APPLICATION_JSON, ApiResource.APPLICATION_YAML})
public class ApiSpecSerializers extends SwaggerSerializers {

    static {
        // The definition's x-logo is a javax.json object: written as {"url": ...} only with this module.
        Json.mapper().registerModule(new JSR353Module());
        Yaml.mapper().registerModule(new JSR353Module());
    }
}
