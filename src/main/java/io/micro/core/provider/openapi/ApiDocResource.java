/*
 * Serves an API documentation page over JAX-RS under "apidoc". The constructor does all the work
 * once: it renders an HTML template from the classpath with Jinjava, reads a bundled JavaScript
 * file, and optionally reads a logo resource, keeping each result in a field. The GET methods then
 * return those stored values unchanged. If any step throws, the constructor logs the error and the
 * remaining fields keep their initial values, so the page may stay "Unavailable", the script may
 * be null, or the logo may be absent. getProductLogoUri gives other code the logo path, including
 * its extension.
 */
package io.micro.core.provider.openapi;

import com.google.common.collect.ImmutableMap;
import com.hubspot.jinjava.Jinjava;
import com.hubspot.jinjava.JinjavaConfig;

import io.micro.common.Strings;
import io.micro.common.io.MoreFiles;
import io.micro.common.net.Responses;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PermitAll
@Path("apidoc")
public class ApiDocResource {
    private static final Logger LOG = LoggerFactory.getLogger(ApiDocResource.class);
    private static final String APIDOC_TEMPLATE = "apidoc.template";
    private static final String TEMPLATE_BINDING_TITLE = "title";
    private static final String TEMPLATE_BINDING_APIURL = "apiUrl";
    private static final String TEMPLATE_BINDING_APIDOC_JS = "apiDocJs";
    private static final String OFFLINE_APIDOCJS = "apidoc.min.js";
    private static final String APIDOC_JS_URI = "/apidoc/apidoc.js";
    //logo image mime types for extension
    private static final Map<String, String> SUPPORTED_LOGO_MIME_TYPES = ImmutableMap.<String, String>builder()
            .put("svg", "image/svg+xml")
            .put("png", "image/png")
            .put("jpeg", "image/jpeg")
            .put("jpg", "image/jpeg")
            .put("gif", "image/gif")
            .put("bmp", "image/bmp")
            .put("ico", "image/x-icon")
            .build();
    /**
     * Starts as the bare path and gains an extension only when a logo is configured, e.g.
     * "images/logo.png" yields "/apidoc/logo.png", which the logo.{type} route matches.
     */
    private String productLogoUri = "/apidoc/logo";
    private String apidoc = "Unavailable";
    private String offlineApidocJs;
    private byte[] logoData;

    public ApiDocResource(String title, String productLogo, String apiUrl) {
        Jinjava templateEngine = new Jinjava(JinjavaConfig.newBuilder()
                .withCharset(StandardCharsets.UTF_8)
                .withLocale(Locale.CHINESE)
                .build());
        Map<String, Object> bindings = new HashMap<>(2);
        bindings.put(TEMPLATE_BINDING_TITLE, title);
        bindings.put(TEMPLATE_BINDING_APIURL, apiUrl);
        bindings.put(TEMPLATE_BINDING_APIDOC_JS, apiUrl + APIDOC_JS_URI);
        try {
            ClassLoader classLoader = ApiDocResource.class.getClassLoader();
            String template = MoreFiles.toString(
                    new BufferedReader(new InputStreamReader(classLoader.getResourceAsStream(APIDOC_TEMPLATE), StandardCharsets.UTF_8)));
            // The script is read before the template is rendered, so a rendering failure still
            // leaves the script servable.
            offlineApidocJs = MoreFiles.toString(new BufferedReader(new InputStreamReader(classLoader.getResourceAsStream(OFFLINE_APIDOCJS), StandardCharsets.UTF_8)));
            apidoc = templateEngine.render(template, bindings);
            if (Strings.isNotBlank(productLogo)) {
                // The URI is extended before the bytes are read, so if reading the logo throws,
                // the extended URI remains while logoData stays null and the logo route answers
                // 404.
                productLogoUri = new StringBuilder(productLogoUri).append(".").append(MoreFiles.getExtension(productLogo)).toString();
                logoData = MoreFiles.toByteArray(classLoader.getResourceAsStream(productLogo));
            }
        } catch (Exception e) {
            LOG.error(String.format("Failed to render file template %s, with bindings %s, cause: %s", APIDOC_TEMPLATE, bindings, e.getMessage()), e);
        }
    }

    public String getProductLogoUri() {
        return productLogoUri;
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    public Response apidoc() {
        return Response.ok(apidoc).build();
    }

    @GET
    @Path("apidoc.js")
    @Produces("application/javascript")
    public Response apidocJs() {
        return Response.ok(offlineApidocJs).build();
    }

    @GET
    @Path("logo.{type}")
    public Response apidocLogo(@PathParam("type") String type) {
        // No logo configured, or it failed to load.
        if (logoData == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The path's type picks the MIME type but is not compared with the stored logo's
        // extension, so any listed type serves the same bytes; an unlisted type gets null from the
        // map.
        return Response.ok(Responses.streamingBinary(logoData), SUPPORTED_LOGO_MIME_TYPES.get(type)).build();
    }
}
