/*
 * Tests the security filters end to end on the shared server and the authentication strategies on
 * their own. Tokens come from TestApplication.token and are signed by the same service that the
 * server's verifier uses. The checks cover bearer-token authentication, tokens from the query
 * string for @TokenSecured, @PermitAll and @DenyAll, role checks where a method annotation takes
 * the place of the class one, CORS headers for any or listed origins, and clearing of run-as after
 * each response.
 */
package io.micro.core.security.filter;

import static io.micro.TestApplication.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.micro.TestApplication;
import io.micro.TestServer;
import io.micro.core.security.AuthenticationStrategy;
import io.micro.core.security.AuthenticationTokenVerifier;
import io.micro.core.security.Claims;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class SecurityFiltersTest {
    /**
     * Fixed verifiers that ignore the token and request, so the strategies can be tested without a
     * server.
     */
    private static final AuthenticationTokenVerifier ACCEPT = (token, request) -> true;
    private static final AuthenticationTokenVerifier REJECT = (token, request) -> false;

    private final TestServer server = TestServer.defaults();

    /**
     * A null token sends no Authorization header at all.
     */
    private int status(String path, String token) {
        return token == null ? server.get(path).getStatus() : server.get(path, "Authorization", "Bearer " + token).getStatus();
    }

    @Test
    public void authenticatesBearerTokens() {
        assertEquals(401, status("/v1/things/any", null));
        assertEquals(401, status("/v1/things/any", "not.a.token"));
        // An expiry of -60 gives a token that was expired when issued.
        String expired = TestApplication.TOKENS.generateToken("bob", Collections.singletonMap(Claims.CLAIM_EXPIRY, -60L));
        assertEquals(401, status("/v1/things/any", expired));
        // A valid token with no roles is enough for an @Authenticated method.
        assertEquals(200, status("/v1/things/any", token("bob")));
    }

    @Test
    public void readsTokenSecuredFromQueryAndHonoursPermitAndDeny() {
        assertEquals("bob", server.get("/v1/things/token?token=" + token("bob")).readEntity(String.class));
        // The header token is not used for a @TokenSecured method, so the call gets 401.
        assertEquals(401, status("/v1/things/token", token("bob")));
        // @DenyAll refuses even an admin token, with 401.
        assertEquals(401, status("/v1/things/denied", token("bob", "admin")));
        assertEquals("anonymous", server.get("/v1/things/open").readEntity(String.class));
        // On a @PermitAll method a valid token still sets the principal; without one the principal
        // is anonymous.
        assertEquals("bob", server.get("/v1/things/open", "Authorization", "Bearer " + token("bob")).readEntity(String.class));
    }

    @Test
    public void combinesVerifiersByStrategy() {
        List<AuthenticationTokenVerifier> mixed = Arrays.asList(REJECT, ACCEPT);
        // atLeastOneSuccess passes when any verifier accepts and fails on an empty list.
        // allSuccess fails when any verifier rejects. none passes even when its only verifier
        // rejects.
        assertTrue(AuthenticationStrategy.atLeastOneSuccess().authenticate(mixed, "t", null));
        assertFalse(AuthenticationStrategy.atLeastOneSuccess().authenticate(Collections.emptyList(), "t", null));
        assertFalse(AuthenticationStrategy.allSuccess().authenticate(mixed, "t", null));
        assertTrue(AuthenticationStrategy.allSuccess().authenticate(Collections.singletonList(ACCEPT), "t", null));
        assertTrue(AuthenticationStrategy.none().authenticate(Collections.singletonList(REJECT), "t", null));
    }

    @Test
    public void authorizesByRolesMethodFirst() {
        assertEquals(200, status("/v1/things/admin", token("ann", "admin")));
        // Role failures come back as 401. The user method's own role takes the place of the
        // class's admin role, so an admin token cannot call it.
        assertEquals(401, status("/v1/things/admin", token("bob", "user")));
        assertEquals(200, status("/v1/things/user", token("bob", "user")));
        assertEquals(401, status("/v1/things/user", token("ann", "admin")));
        assertEquals(200, status("/v1/things/any", token("joe")));
    }

    @Test
    public void addsCorsHeadersForAllowedOrigins() {
        // With the default settings any Origin is echoed back, and no Allow-Credentials header is
        // sent.
        Response any = server.get("/v1/things/open", "Origin", "http://a.org");
        assertEquals("http://a.org", any.getHeaderString("Access-Control-Allow-Origin"));
        assertNull(any.getHeaderString("Access-Control-Allow-Credentials"));
        // a refused request's headers stay with that request
        assertEquals("http://a.org", server.get("/v1/things/any", "Origin", "http://a.org").getHeaderString("Access-Control-Allow-Origin"));
        // A request without an Origin header gets no CORS header.
        assertNull(server.get("/v1/things/any").getHeaderString("Access-Control-Allow-Origin"));
        // Listed origins, here separated by a comma and a space, are echoed with credentials
        // allowed; an unlisted origin gets no Allow-Origin header.
        try (TestServer listed = new TestServer("micro.rest.allowed-origins=http://a.org, http://b.org")) {
            Response allowed = listed.get("/v1/things/open", "Origin", "http://b.org");
            assertEquals("http://b.org", allowed.getHeaderString("Access-Control-Allow-Origin"));
            assertEquals("true", allowed.getHeaderString("Access-Control-Allow-Credentials"));
            Response other = listed.get("/v1/things/open", "Origin", "http://c.org");
            assertNull(other.getHeaderString("Access-Control-Allow-Origin"));
        }
    }

    @Test
    public void clearsRunAsAfterTheResponse() {
        // anonymous callers share one security context, so a run-as left behind would show in the next call
        server.get("/v1/things/runas").close();
        // The first call set run-as and its response was closed unread; this call returns false
        // only if run-as was cleared after that response.
        assertEquals("false", server.get("/v1/things/runas").readEntity(String.class));
    }
}
