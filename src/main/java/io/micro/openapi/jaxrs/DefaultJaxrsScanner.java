/*
 * Gathers the resource classes of a JAX-RS Application into one immutable set, made of its
 * declared classes plus the runtime class of each singleton. A null application, or a null class
 * or singleton set, counts as empty.
 */
package io.micro.openapi.jaxrs;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.core.Application;

public class DefaultJaxrsScanner implements JaxrsScanner {

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Class<?>> scan(Application app) {
        if (app == null) {
            return Collections.emptySet();
        }

        ImmutableSet.Builder<Class<?>> all = ImmutableSet.builder();

        Set<Class<?>> classes = app.getClasses();
        if (classes != null) {
            all.addAll(classes);
        }

        Set<Object> singletons = app.getSingletons();
        if (singletons != null) {
            // A singleton whose class is also declared adds nothing new, since the set builder
            // drops duplicates.
            singletons.stream().forEach(s -> all.add(s.getClass()));
        }

        return all.build();
    }

}
