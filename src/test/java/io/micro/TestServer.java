/*
 * Runs the test application in its own Spring context on a port found free at construction, with
 * the REST server bound to and advertised on that port, and calls it through a JAX-RS client.
 * Settings passed to the constructor are added after the fixed properties, so a later value such
 * as micro.rest.public-port=443 replaces the fixed one. defaults() lazily builds one shared server
 * that lives for the whole JVM, while other servers are closed by their tests; close() stops the
 * context, then the client.
 */
package io.micro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A TestApplication context on a free port, called over HTTP.
 */
public final class TestServer implements AutoCloseable {
    /**
     * Built on first use and never closed, so tests using it must not close it.
     */
    private static TestServer defaults;

    public final int port;
    public final ConfigurableApplicationContext context;
    private final Client client = ClientBuilder.newClient();

    /**
     * Settings are micro.rest.* (or test.*) name=value pairs.
     */
    public TestServer(String... settings) {
        port = freePort();
        List<String> properties = new ArrayList<>();
        properties.add("spring.jmx.enabled=false");
        properties.add("logging.level.root=WARN");
        properties.add("micro.rest.bind-port=" + port);
        properties.add("micro.rest.public-port=" + port);
        properties.add("micro.rest.product=Test");
        for (String setting : settings) {
            properties.add(setting);
        }
        // web(false) keeps Spring from starting a servlet server; HTTP is served by the
        // JaxrsServerLauncher bean on the chosen port.
        context = new SpringApplicationBuilder(TestApplication.class).web(false)
                .properties(properties.toArray(new String[0])).run();
    }

    /**
     * One shared server with the settings that the tests of several jobs use.
     */
    public static synchronized TestServer defaults() {
        // Because the method is synchronized, concurrent first calls build only one server.
        if (defaults == null) {
            defaults = new TestServer("micro.rest.product-logo=logo.png",
                    "micro.rest.bean-validation-messages=test-validation");
        }
        return defaults;
    }

    /**
     * GET, or POST of a JSON body when one is given; headers are name, value pairs.
     */
    public Response call(String path, String json, String... headers) {
        Invocation.Builder request = client.target("http://localhost:" + port + path).request();
        // Headers come as name, value pairs; an odd count makes the last name read past the array
        // and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // A null body selects GET; any other string, even an empty one, is sent by POST as JSON.
        return json == null ? request.get() : request.post(Entity.entity(json, MediaType.APPLICATION_JSON));
    }

    public Response get(String path, String... headers) {
        return call(path, null, headers);
    }

    /**
     * Reads the whole body as text and parses it into a tree, consuming the response's entity.
     */
    public static JsonNode json(Response response) {
        try {
            return new ObjectMapper().readTree(response.readEntity(String.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        context.close();
        client.close();
    }

    private static int freePort() {
        // Port 0 asks the operating system for a free port; the socket is closed on return so that
        // the server can bind the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
