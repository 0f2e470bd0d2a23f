/*
 * Wraps RESTEasy's Undertow server. start opens one HTTP listener on the bound host and port.
 * deploy mounts a JaxrsApplication under the context path followed by its API version. stop shuts
 * the server down.
 */
package io.micro.core;

import io.undertow.Undertow;
import io.undertow.servlet.api.DeploymentInfo;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jboss.resteasy.plugins.server.undertow.UndertowJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;

/**
 * RESTEasy on an embedded Undertow server.
 */
public class JaxrsServer {
    private static final String URI_SEPARATOR = "/";

    /**
     * One server per instance; every deploy adds to it.
     */
    private final UndertowJaxrsServer server = new UndertowJaxrsServer();
    private final String bindHost;
    private final int bindPort;

    JaxrsServer(String bindHost, int bindPort) {
        this.bindHost = bindHost;
        this.bindPort = bindPort;
    }

    public void start() {
        server.start(Undertow.builder().addHttpListener(bindPort, bindHost));
    }

    /**
     * Serves the application under /{contextPath}/{apiVersion}; empty segments of the context path
     * are dropped, so "/" and "" serve it at /{apiVersion}.
     */
    public JaxrsDeployment deploy(JaxrsApplication application, String contextPath) {
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.setApplication(application);
        // Example: context path "/api/" and version "v1" give "/api/v1", which names the
        // deployment and is returned.
        String servedPath = path(contextPath, application.getApiVersion());
        // The version alone is the mapping and the context path is set apart, so the two together
        // serve /api/v1.
        DeploymentInfo deploymentInfo = server.undertowDeployment(deployment, path(application.getApiVersion()))
                .setClassLoader(application.getClass().getClassLoader())
                .setContextPath(path(contextPath))
                .setDeploymentName(servedPath);
        server.deploy(deploymentInfo);
        return new JaxrsDeployment(servedPath);
    }

    public void stop() {
        server.stop();
    }

    private static String path(String... parts) {
        // Joins the parts with "/", splits again, drops blank segments and prefixes each kept one
        // with "/": ("", "v1") gives "/v1", and with no segments left the result is just "/".
        return Stream.of(String.join(URI_SEPARATOR, parts).split(URI_SEPARATOR))
                .filter(segment -> !segment.trim().isEmpty())
                .collect(Collectors.joining(URI_SEPARATOR, URI_SEPARATOR, ""));
    }
}
