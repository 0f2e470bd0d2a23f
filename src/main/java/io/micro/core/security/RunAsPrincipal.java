/*
 * A Principal whose name is the user string given at construction, null included.
 */
package io.micro.core.security;

import java.security.Principal;

public class RunAsPrincipal implements Principal {
    private final String user;

    public RunAsPrincipal(String user) {
        this.user = user;
    }

    @Override
    public String getName() {
        return user;
    }
}
