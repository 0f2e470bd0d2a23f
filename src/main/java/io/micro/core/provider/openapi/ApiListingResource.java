/*
 * Publishes the scanned API definition at /swagger.json or /swagger.yaml, with the inherited
 * listing helpers building it. The constructor fixes the title, version, schemes and base path
 * once. Each JSON request then writes those same objects into the Swagger model inside the
 * response. The YAML branch returns the inherited listing unchanged, so these overrides appear
 * only in JSON.
 */
package io.micro.core.provider.openapi;

import com.google.common.base.Splitter;

import io.swagger.annotations.ApiOperation;
import io.swagger.jaxrs.listing.BaseApiListingResource;
import io.swagger.models.Info;
import io.swagger.models.Scheme;
import io.swagger.models.Swagger;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves up a swagger spec.
 *
 * The JSON listing gets its info, schemes and basePath filled in from the
 * values given to the constructor.
 */
@PermitAll
@Path("/swagger.{type:json|yaml}")
@SuppressWarnings("unused")
public class ApiListingResource extends BaseApiListingResource {

    public static final String APPLICATION_YAML = "application/yaml";

    /**
     * The product name fills the placeholder, so "Shop" gives "Shop RESTful API Doc".
     */
    private static final String TITLE_FORMAT = "%s RESTful API Doc";

    private static final String SCHEME_SEPARATOR = ",";

    /**
     * One Info instance is built here and attached to every JSON listing, so all responses share
     * it.
     */
    private final Info info = new Info();

    private final String basePath;

    private final List<Scheme> schemes;

    /**
     * Filled in by the JAX-RS runtime, which can only happen after the constructor, so it is read
     * only inside the request method.
     */
    @Context
    private ServletContext context;

    public ApiListingResource(String product, String version, String schemesRequested, String apiPath) {

        this.info.setVersion(version);
        this.info.setTitle(String.format(TITLE_FORMAT, product));
        this.info.setDescription(this.info.getTitle());

        // Empty pieces are dropped and nothing is trimmed: "http,,https" yields two entries, while
        // "" yields none and so triggers the HTTP fallback.
        final List<Scheme> schemeList = Splitter.on(SCHEME_SEPARATOR).omitEmptyStrings().splitToList(schemesRequested)
                .stream().map(Scheme::forValue).collect(Collectors.toList());

        // fall back to plain HTTP when no scheme was requested
        this.schemes = schemeList.isEmpty() ? Collections.singletonList(Scheme.HTTP) : schemeList;
        this.basePath = apiPath;
    }

    @GET
    @Produces({ MediaType.APPLICATION_JSON, APPLICATION_YAML })
    @ApiOperation(value = "The swagger definition in either JSON or YAML", hidden = true)
    @PermitAll
    public Response getListing(@Context Application app, @Context ServletConfig sc, @Context HttpHeaders headers,
            @Context UriInfo uriInfo, @PathParam("type") String type) {

        // The path template already limits type to json or yaml, so anything other than yaml falls
        // through to JSON.
        if (StringUtils.isNotBlank(type) && type.trim().equalsIgnoreCase("yaml")) {
            return getListingYamlResponse(app, context, sc, headers, uriInfo);
        } else {

            Response response = getListingJsonResponse(app, context, sc, headers, uriInfo);
            // The cast relies on the JSON listing carrying a Swagger model as its entity.
            Swagger swagger = (Swagger) response.getEntity();
            swagger.setInfo(this.info);
            swagger.setSchemes(this.schemes);
            swagger.setBasePath(this.basePath);

            return response;
        }
    }

}
