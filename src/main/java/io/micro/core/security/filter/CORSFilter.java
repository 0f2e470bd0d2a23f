/*
 * A pre-matching RESTEasy CORS filter with fixed allowed headers, methods, exposed headers and max
 * age; an empty origin set allows every origin and turns credentials off.
 */
package io.micro.core.security.filter;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.container.PreMatching;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.plugins.interceptors.CorsFilter;

@Provider
@PreMatching
public class CORSFilter extends CorsFilter {

    public CORSFilter() {
        this(Collections.emptySet());
    }

    public CORSFilter(Set<String> allowedOrigins) {
        // Example: new CORSFilter() adds "*", which makes setAllowCredentials below receive false.
        if (allowedOrigins.isEmpty()) {
            this.allowedOrigins.add("*");
        } else {
            // Listed origins are added as given, so credentials stay enabled unless one of them is
            // "*".
            this.allowedOrigins.addAll(allowedOrigins);
        }
        setAllowedHeaders("origin, content-type, accept, accept-language, content-language, accept-charset, authorization");
        setAllowedMethods("GET, POST, PUT, PATCH, DELETE, TRACE, OPTIONS, HEAD, CONNECT");
        setExposedHeaders("Available, Pagination, Accept, Authorization, Content-Disposition, Content-Encoding, Content-Type, ETag, Expires, Location, X-Powered-By, X-Requested-By");
        // credentials only for listed origins, so that no site reads a signed-in caller's answers
        setAllowCredentials(!this.allowedOrigins.contains("*"));
        // Preflight answers may be cached for 1209600 seconds, which is 14 days.
        setCorsMaxAge(1209600);
    }

}
