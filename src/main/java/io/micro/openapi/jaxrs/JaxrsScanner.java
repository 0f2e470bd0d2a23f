package io.micro.openapi.jaxrs;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.core.Application;

/**
 * Implementations must accept a null application and still return a non-null set.
 */
public interface JaxrsScanner {
    /**
     * Scans JAX-RS {@link Application} for annotated classes.
     *
     * @param app
     *            the {@link Application} instance to scan
     *
     * @return the set of annotated classes.
     */
    @Nonnull
    Set<Class<?>> scan(@Nullable Application app);
}
