/*
 * Serves the Swagger definition of the running JAX-RS application at swagger.json or swagger.yaml.
 * Each request checks the caller's roles against allowedRoles and then picks a locale from
 * Accept-Language. The Swagger model for a locale is built only once: Info gets localized title
 * and description, schemes and base path are set, and ApiReader reads the classes that
 * DefaultJaxrsScanner finds in the Application. Models are cached per locale in a plain HashMap,
 * and apis is synchronized so only one request at a time reads or fills that cache. The model is
 * returned directly as the entity for JSON, or serialized to text by yaml.
 */
package io.micro.core.provider.openapi;

import com.google.common.base.Splitter;

import io.micro.common.Strings;
import io.micro.openapi.ApiReader;
import io.micro.openapi.ApidocMessages;
import io.micro.openapi.ReaderConfig;
import io.micro.openapi.jaxrs.DefaultJaxrsScanner;
import io.micro.openapi.jaxrs.JaxrsScanner;
import io.swagger.annotations.ApiOperation;
import io.swagger.models.Info;
import io.swagger.models.Scheme;
import io.swagger.models.Swagger;
import io.swagger.util.Yaml;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.json.Json;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The template regex limits the suffix to json or yaml, so no other extension reaches this
 * resource.
 */
@Path("/swagger.{type:json|yaml}")
public class ApiResource {
    private static final Logger LOG = LoggerFactory.getLogger(ApiResource.class);
    public static final String APPLICATION_YAML = "application/yaml";
    private static final String SCHEME_SEPARATOR = ",";
    private static final String ROLE_ANONYMOUS = "anonymous";
    /**
     * Entries are never removed, so the first model built for a locale is served for the life of
     * this object, even if the application's classes change.
     */
    private final Map<Locale, Swagger> apiCache = new HashMap<>();
    /**
     * Filled only in the constructor, with the single role "anonymous".
     */
    private final Set<String> allowedRoles = new HashSet<>();
    private final String messagesBaseName;
    private final String messagesFormat;
    private final JaxrsScanner scanner;
    private final String product;
    private final String productLogo;
    private final String version;
    private final String basePath;
    private final List<Scheme> schemes;


    public ApiResource(String product, String productLogo, String version, String schemesRequested, String apiPath, String messagesBaseName, String messagesFormat) {
        this.product = product;
        this.productLogo = productLogo;
        this.version = version;
        this.messagesBaseName = messagesBaseName;
        this.messagesFormat = messagesFormat;
        // Splits on commas and drops empty pieces without trimming, e.g. "http,,https" gives
        // [HTTP, HTTPS]; an empty string gives no schemes, and HTTP is used instead.
        List<Scheme> schemeList = Splitter.on(SCHEME_SEPARATOR)
                .omitEmptyStrings()
                .splitToList(schemesRequested)
                .stream()
                .map(scheme -> Scheme.forValue(scheme))
                .collect(Collectors.toList());
        this.schemes = schemeList.isEmpty() ? Collections.singletonList(Scheme.HTTP) : schemeList;
        this.basePath = apiPath;
        this.scanner = new DefaultJaxrsScanner();
        this.allowedRoles.add(ROLE_ANONYMOUS);
    }

    @GET
    @PermitAll
    @Produces({MediaType.APPLICATION_JSON, APPLICATION_YAML})
    @ApiOperation(value = "The API definition in either JSON or YAML", hidden = true)
    public synchronized Response apis(@PathParam("type") String type,
                         @Context Application app,
                         @Context HttpHeaders headers,
                         @Context UriInfo uriInfo,
                         @Context SecurityContext securityContext) {
        // The constructor always adds a role, so this check always runs; a caller passes only if
        // the SecurityContext reports the user in role "anonymous", otherwise the response is 403.
        if(!allowedRoles.isEmpty()) {
            boolean allowed = allowedRoles.stream().anyMatch(securityContext::isUserInRole);
            if (!allowed) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
        }
        // English is the fallback when no language is sent; otherwise the first entry is taken,
        // which JAX-RS orders by preference.
        Locale locale = Locale.ENGLISH;
        List<Locale> locales = headers.getAcceptableLanguages();
        if (locales != null && !locales.isEmpty()) {
            locale = locales.iterator().next();
        }
        // Keys are exact Locale values, so "en" and "en-US" each build and cache their own model.
        Swagger swagger = apiCache.get(locale);
        if (swagger == null) {
            swagger = new Swagger();
            Info info = new Info();
            info.setVersion(this.version);
            // The x-logo vendor extension carries productLogo as its url.
            info.setVendorExtension("x-logo", Json.createObjectBuilder().add("url", this.productLogo).build());
            info.setTitle(nls(locale, ApidocMessages.API_INFO_TITLE, this.product));
            info.setDescription(nls(locale, ApidocMessages.API_INFO_DESCRIPTION, this.product));
            swagger.setInfo(info);
            swagger.setSchemes(this.schemes);
            swagger.setBasePath(this.basePath);
            ApiReader reader = new ApiReader(swagger, new ReaderConfig().locale(locale).messages(messagesBaseName, messagesFormat));
            // The scan uses the Application of the first request for this locale; later requests
            // reuse the cached model.
            Set<Class<?>> classes = scanner.scan(app);
            reader.read(classes);
            apiCache.put(locale, swagger);
        }
        // Compared after trimming and ignoring case; anything that is not yaml falls through to
        // the JSON entity.
        if (Strings.isNotBlank(type) && type.trim().equalsIgnoreCase("yaml")) {
            return yaml(swagger);
        } else {
            return Response.ok().entity(swagger).build();
        }
    }

    /**
     * Delegates to ApidocMessages, filling the message's placeholders from bindings such as the
     * product name.
     */
    public static String nls(Locale locale, String messageId, Object... bindings) {
        return ApidocMessages.msg(locale, messageId, bindings);
    }

    /**
     * Splitting drops trailing empty strings and each part gets one newline back, so "a\nb\n\n"
     * becomes "a\nb\n"; a serialization failure is logged and answered with 404.
     */
    private static Response yaml(Swagger swagger) {
        try {
            String yaml = Yaml.mapper().writeValueAsString(swagger);
            StringBuilder b = new StringBuilder();
            for (String part : yaml.split("\n")) {
                b.append(part);
                b.append("\n");
            }
            return Response.ok().entity(b.toString()).type(APPLICATION_YAML).build();
        } catch (Exception e) {
            LOG.warn("Failed to render yaml:" + e.getMessage(), e);
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }
}
