/*
 * Checks the API doc page, script and logo under /v1/apidoc. The page takes its title from
 * micro.rest.product and refers to the spec and the script by absolute URLs built from the public
 * port. The logo is served only when micro.rest.product-logo is set.
 */
package io.micro.core.provider.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.micro.TestServer;

import com.google.common.io.ByteStreams;

import java.io.IOException;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class ApiDocResourceTest {

    @Test
    public void servesPageScriptAndLogo() throws IOException {
        TestServer server = TestServer.defaults();
        // On the shared server the public port equals the bind port, so its URLs use http and that
        // port.
        String url = "http://localhost:" + server.port + "/v1";
        String page = server.get("/v1/apidoc").readEntity(String.class);
        assertTrue(page, page.contains("<title>Test</title>"));
        assertTrue(page, page.contains("spec-url=\"" + url + "/swagger.json\""));
        assertTrue(page, page.contains("src=\"" + url + "/apidoc/apidoc.js\""));
        assertTrue(server.get("/v1/apidoc/apidoc.js").readEntity(String.class).contains("redoc"));

        Response logo = server.get("/v1/apidoc/logo.png");
        assertEquals("image/png", logo.getMediaType().toString());
        // The served bytes must equal the logo.png resource on the test classpath.
        assertArrayEquals(ByteStreams.toByteArray(getClass().getResourceAsStream("/logo.png")), logo.readEntity(byte[].class));
    }

    @Test
    public void leavesOutPort443WithHttpsAndHasNoLogoWithoutProductLogo() {
        // Public port 443 gives an https URL with no port in it; this server has no product-logo
        // setting, so the logo path is 404.
        try (TestServer server = new TestServer("micro.rest.public-port=443")) {
            String page = server.get("/v1/apidoc").readEntity(String.class);
            assertTrue(page, page.contains("spec-url=\"https://localhost/v1/swagger.json\""));
            assertEquals(404, server.get("/v1/apidoc/logo.png").getStatus());
        }
    }
}
