/*
 * Checks the monitoring endpoints on the shared server: health is open, env needs the admin role,
 * and unknown paths and shutdown are not found.
 */
package io.micro.boot.monitoring;

import static io.micro.TestApplication.token;
import static io.micro.TestServer.json;
import static org.junit.Assert.assertEquals;

import io.micro.TestServer;

import org.junit.Test;

public class MonitoringProviderTest {

    @Test
    public void servesEndpointsToAllowedRoles() {
        TestServer server = TestServer.defaults();
        assertEquals("UP", json(server.get("/v1/monitoring/health")).get("status").asText());
        // Here both a missing token and a token with only the user role get 403, unlike the
        // resource methods, which refuse with 401.
        assertEquals(403, server.get("/v1/monitoring/env").getStatus());
        assertEquals(403, server.get("/v1/monitoring/env", "Authorization", "Bearer " + token("bob", "user")).getStatus());
        assertEquals(200, server.get("/v1/monitoring/env", "Authorization", "Bearer " + token("ann", "admin")).getStatus());
        assertEquals(404, server.get("/v1/monitoring/nothing").getStatus());
        assertEquals(404, server.get("/v1/monitoring/shutdown").getStatus());
    }
}
