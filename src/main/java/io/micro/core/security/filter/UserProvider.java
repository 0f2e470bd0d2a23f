/*
 * A String context resolver registered for every media type that answers null for each requested
 * class.
 */
package io.micro.core.security.filter;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

@Provider
@Produces(value = {MediaType.WILDCARD})
public class UserProvider implements ContextResolver<String> {

    @Override
    public String getContext(Class<?> type) {
        return null;
    }

}
