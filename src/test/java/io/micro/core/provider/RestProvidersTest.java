/*
 * Exercises the JSON provider and the exception mapper through the shared server: lenient JSON
 * input, lower-case enum output, and a JSON error body with a message for unknown paths, malformed
 * JSON, client errors and server errors.
 */
package io.micro.core.provider;

import static io.micro.TestServer.json;
import static org.junit.Assert.assertEquals;

import io.micro.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class RestProvidersTest {
    private final TestServer server = TestServer.defaults();

    @Test
    public void readsLenientJsonAndWritesEnumsInLowerCase() {
        // Unquoted names, single quotes, a mixed-case enum value and the unknown weight field are
        // all accepted; the enum is written back as dark_blue.
        JsonNode thing = json(server.call("/v1/things", "{name: 'Pen', color: 'Dark_Blue', weight: 3}"));
        assertEquals("Pen", thing.get("name").asText());
        assertEquals("dark_blue", thing.get("color").asText());
    }

    @Test
    public void answersUnknownPathWithJsonError() {
        Response response = server.get("/v1/nothing");
        assertEquals(404, response.getStatus());
        // The error message names the requested path.
        assertEquals("Requested resource not found at path:/v1/nothing", json(response).get("message").asText());
    }

    @Test
    public void mapsExceptionsToStatusAndMessage() {
        Response badJson = server.call("/v1/things", "{name: ");
        assertEquals(400, badJson.getStatus());
        assertEquals("Bad JSON data format", json(badJson).get("message").asText());

        JsonNode clientError = json(server.get("/v1/things/fail/409?reason=taken"));
        // The error body repeats the status in its code field alongside the message.
        assertEquals(409, clientError.get("code").asInt());
        assertEquals("taken", clientError.get("message").asText());

        // The IllegalStateException thrown for 500 keeps its message as the body's message.
        Response serverError = server.get("/v1/things/fail/500?reason=broken");
        assertEquals(500, serverError.getStatus());
        assertEquals("broken", json(serverError).get("message").asText());
    }
}
