/*
 * Checks that the launcher serves resources under the /v1 prefix, releases its port once the
 * Spring context closes, and puts a configured context path in front of that prefix.
 */
package io.micro.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import io.micro.TestServer;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

public class JaxrsServerLauncherTest {

    @Test
    public void servesResourcesUnderVersionUntilTheContextCloses() throws IOException {
        TestServer server = new TestServer();
        assertEquals("anonymous", server.get("/v1/things/open").readEntity(String.class));
        server.close();
        // Connecting after close must fail; a successful connection means the port is still bound
        // and fails the test.
        try (Socket socket = new Socket("localhost", server.port)) {
            fail("port still open");
        } catch (IOException closed) {
            // expected
        }
    }

    @Test
    public void servesUnderContextPathWithDefaultAuthenticationFilter() {
        try (TestServer server = new TestServer("micro.rest.context-path=/api/", "test.authentication-filter=false")) {
            // the default filter makes callers of @PermitAll methods anonymous and checks tokens elsewhere
            assertEquals("anonymous", server.get("/api/v1/things/open").readEntity(String.class));
            // An unverifiable bearer token is refused with 401 under the default filter.
            assertEquals(401, server.get("/api/v1/things/any", "Authorization", "Bearer x").getStatus());
            // The same resource without the context path is not found, so the prefix is required.
            assertEquals(404, server.get("/v1/things/open").getStatus());
        }
    }
}
