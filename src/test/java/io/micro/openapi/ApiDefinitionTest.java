/*
 * Checks the generated Swagger definition: the JSON and YAML served with localized texts, the
 * message lookup behind that localization, and the reader that scans resource classes. The served
 * definition carries the product name, the logo URL, the /v1 base path, and summaries from the
 * apidoc message bundle picked by Accept-Language. The reader test calls ApiReader directly with a
 * ReaderConfig, so it needs no server. A ReaderListener passed among the scanned classes records
 * when the reader calls it.
 */
package io.micro.openapi;

import static io.micro.TestServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.micro.TestApplication;
import io.micro.TestServer;
import io.micro.common.nls.NLSMessageInterpolator;
import io.micro.common.nls.ResourceFormat;
import io.micro.core.provider.openapi.ReaderListener;
import io.swagger.models.Swagger;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class ApiDefinitionTest {

    @Test
    public void servesLocalizedDefinitionAsJsonAndYaml() {
        TestServer server = TestServer.defaults();
        JsonNode api = json(server.get("/v1/swagger.json"));
        assertEquals("Test RESTful API Doc", api.at("/info/title").asText());
        assertEquals("http://localhost:" + server.port + "/v1/apidoc/logo.png", api.at("/info/x-logo/url").asText());
        assertEquals("/v1", api.get("basePath").asText());
        // JSON Pointer writes a slash inside a key as ~1, so this addresses the /things/open path;
        // the summary is the resolved {things.open} key.
        assertEquals("Opens the thing", api.at("/paths/~1things~1open/get/summary").asText());
        // The 200 response text matches the API_OPERATION_SUCCESSFUL message checked below.
        assertEquals("successful operation", api.at("/paths/~1things~1open/get/responses/200/description").asText());
        JsonNode status = api.at("/paths/~1things~1fail~1{status}/get/parameters/0");
        assertEquals("path", status.get("in").asText());
        assertEquals("the status to fail with", status.get("description").asText());
        // The POST body refers to the Thing model by $ref, and that model lists Thing's fields
        // with their types.
        assertEquals("#/definitions/Thing", api.at("/paths/~1things/post/parameters/0/schema/$ref").asText());
        assertEquals("string", api.at("/definitions/Thing/properties/name/type").asText());

        // Accept-Language zh-CN selects the simplified Chinese summary.
        assertEquals("打开", json(server.get("/v1/swagger.json", "Accept-Language", "zh-CN"))
                .at("/paths/~1things~1open/get/summary").asText());
        Response yaml = server.get("/v1/swagger.yaml");
        assertEquals("application/yaml", yaml.getMediaType().toString());
        // The YAML nests x-logo under info with two-space indents and a quoted URL.
        assertTrue(yaml.readEntity(String.class).contains("\n  x-logo:\n    url: \"http://localhost:"));
    }

    @Test
    public void looksMessagesUpByLocaleThenInDefaultBundle() {
        // Uses the apidoc-messages bundle in YAML format; the two Chinese locales each have their
        // own text, while FRENCH gets the default bundle's text.
        NLSMessageInterpolator messages = new ApidocMessages("apidoc-messages", "YAML");
        assertEquals("打開", messages.interpolate("{things.open}", null, Locale.TRADITIONAL_CHINESE));
        assertEquals("打开", messages.interpolate("{things.open}", null, Locale.SIMPLIFIED_CHINESE));
        // Text around a key is kept, and without a locale the default text is used.
        assertEquals("Opens the thing!", messages.interpolate("{things.open}!", null));
        assertEquals("successful operation", messages.interpolate("{API_OPERATION_SUCCESSFUL}", null, Locale.FRENCH));
        // Unknown keys and numbered placeholders stay as written.
        assertEquals("{missing} {0}", messages.interpolate("{missing} {0}", null));
        // An unknown format name gives the fallback that is passed in.
        assertEquals(ResourceFormat.PROPERTIES, ResourceFormat.of("xml", ResourceFormat.PROPERTIES));
        assertEquals("API_INFO_TITLE", ApidocMessages.API_INFO_TITLE);
        // msg returns the key itself when no message exists for it.
        assertEquals("missing", ApidocMessages.msg(Locale.ENGLISH, "missing"));
    }

    public static class Listener implements ReaderListener {
        /**
         * Static and never cleared, so the expected list assumes only one scan in this JVM adds to
         * it.
         */
        static final List<String> CALLS = new ArrayList<>();

        @Override
        public void beforeScan(ApiReader reader, Swagger swagger) {
            // The Swagger has no paths before the scan, so getPaths() is null here and the entry
            // reads "before null".
            CALLS.add("before " + swagger.getPaths());
        }

        @Override
        public void afterScan(ApiReader reader, Swagger swagger) {
            CALLS.add("after " + swagger.getPaths().size());
        }
    }

    @Test
    public void readsMethodsSkippingIgnoredRoutesAndHiddenOperations() {
        Swagger swagger = new Swagger();
        // Ignoring /things/fail also removes /things/fail/{status}, so a route is ignored together
        // with the paths below it; Listener is picked up from the same set of classes.
        new ApiReader(swagger, new ReaderConfig().ignoredRoutes(Collections.singleton("/things/fail")))
                .read(new HashSet<>(Arrays.asList(TestApplication.Things.class, Listener.class)));
        assertNull(swagger.getPath("/things/fail/{status}"));
        // runas is left out because its @ApiOperation is hidden.
        assertNull(swagger.getPath("/things/runas"));
        // The custom PATCH annotation is read as a patch operation on the admin path, next to its
        // GET.
        assertNotNull(swagger.getPath("/things/admin").getPatch());
        // The reader keeps the message key as written; it is resolved only when the definition is
        // served.
        assertEquals("{things.open}", swagger.getPath("/things/open").getGet().getSummary());
        // Seven paths remain: Things declares nine distinct paths (admin has both GET and PATCH,
        // echo is the bare /things), less the ignored fail route and the hidden runas.
        assertEquals(Arrays.asList("before null", "after 7"), Listener.CALLS);
    }
}
