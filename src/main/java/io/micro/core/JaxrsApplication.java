/*
 * Collects the resource and provider instances that JAX-RS serves for one API version, keeping the
 * order they were added in.
 */
package io.micro.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * The resources and providers of one API version; an instance added twice is registered once.
 */
public class JaxrsApplication extends Application {
    private final String apiVersion;
    /**
     * A LinkedHashSet keeps first-insertion order and drops an instance already present by equals.
     */
    private final Set<Object> singletons = new LinkedHashSet<>();

    public JaxrsApplication(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public JaxrsApplication addSingleton(Object singleton) {
        singletons.add(singleton);
        return this;
    }

    public JaxrsApplication addSingletons(Collection<Object> singletons) {
        this.singletons.addAll(singletons);
        return this;
    }

    @Override
    public Set<Object> getSingletons() {
        // Returns the live set, so singletons added after this call still appear in it.
        return singletons;
    }
}
