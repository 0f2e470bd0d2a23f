/*
 * Wraps Claims as a Principal named by the claims' subject, with the full claims still reachable
 * through getClaims.
 */
package io.micro.core.security;

import java.security.Principal;

public class SimplePrincipal implements Principal {

    private final Claims claims;

    public SimplePrincipal(Claims claims) {
        this.claims = claims;
    }

    @Override
    public String getName() {
        return claims.getSubject();
    }

    public Claims getClaims() {
        return claims;
    }

}
