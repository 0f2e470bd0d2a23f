package io.micro.core;

/**
 * A deployed application: the path that it is served at.
 */
public class JaxrsDeployment {
    private final String contextPath;

    public JaxrsDeployment(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getContextPath() {
        return contextPath;
    }
}
