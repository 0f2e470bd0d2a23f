/*
 * Tests the token service on its own. Tokens carry the subject and roles through a round trip,
 * lifetimes follow the configured or per-token expiry, and refreshing inside the refresh window
 * gives a later expiry. A key kept in a folder lets a second service verify the first service's
 * tokens. Each service has to be initialised with a config before use; the helpers do that and
 * unwrap the claims that verifyToken hands to its callback.
 */
package io.micro.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SimpleAccessTokenServiceTest {

    private static SimpleAccessTokenService service(AccessTokenConfig config) {
        SimpleAccessTokenService service = new SimpleAccessTokenService();
        service.initialize(config);
        return service;
    }

    private static Claims verified(SimpleAccessTokenService service, String token) {
        // verifyToken passes the claims to a consumer; the reference holds whatever the callback
        // set, and the assertion fails the test if the token is refused.
        AtomicReference<Claims> claims = new AtomicReference<>();
        assertTrue(service.verifyToken(token, claims::set));
        return claims.get();
    }

    /**
     * exp and iat are Long seconds, so with the default config the difference is 86400, one day.
     */
    private static long lifetime(Claims claims) {
        Map<String, Object> map = claims.getClaimsMap();
        return (Long) map.get("exp") - (Long) map.get("iat");
    }

    @Test
    public void generatesTokensThatVerifyWithSubjectAndRoles() {
        SimpleAccessTokenService service = service(new AccessTokenConfig());
        Claims claims = verified(service, service.generateToken("ann",
                Collections.singletonMap(Claims.CLAIM_ROLES, Arrays.asList("admin", "user"))));
        assertEquals("ann", claims.getSubject());
        assertEquals(new HashSet<>(Arrays.asList("admin", "user")), claims.getRoles());
        assertEquals(86400, lifetime(claims));
        // A malformed string fails verification.
        assertFalse(service.verifyToken("not.a.token", null));
    }

    @Test
    public void expiresAfterConfiguredOrClaimedSeconds() {
        AccessTokenConfig config = new AccessTokenConfig();
        config.setExpirationTimeSeconds(600);
        SimpleAccessTokenService service = service(config);
        // With no claims the configured 600 seconds applies, and an expiry claim of 120 replaces
        // it. An expiry of -60 makes a token that was already expired when issued, so it fails to
        // verify.
        assertEquals(600, lifetime(verified(service, service.generateToken("ann", null))));
        assertEquals(120, lifetime(verified(service, service.generateToken("ann", Collections.singletonMap(Claims.CLAIM_EXPIRY, 120L)))));
        assertFalse(service.verifyToken(service.generateToken("ann", Collections.singletonMap(Claims.CLAIM_EXPIRY, -60L)), null));
    }

    @Test
    public void refreshesWithNewExpiryWithinRefreshTime() throws InterruptedException {
        AccessTokenConfig config = new AccessTokenConfig();
        config.setRefreshTimeSeconds(120);
        SimpleAccessTokenService service = service(config);
        String token = service.generateToken("ann", Collections.singletonMap(Claims.CLAIM_ROLES, Arrays.asList("admin")));
        // Issue times are in whole seconds, so waiting over a second makes the refreshed token's
        // exp strictly later than the original's.
        Thread.sleep(1100);
        Claims refreshed = verified(service, service.refreshToken(token));
        assertEquals(Collections.singleton("admin"), refreshed.getRoles());
        assertTrue((Long) refreshed.getClaimsMap().get("exp") > (Long) verified(service, token).getClaimsMap().get("exp"));
        // A token that expired 600 seconds ago, beyond the 120-second refresh time, cannot be
        // refreshed and gives null.
        assertNull(service.refreshToken(service.generateToken("ann", Collections.singletonMap(Claims.CLAIM_EXPIRY, -600L))));
    }

    @Test
    public void keyInFileVerifiesTokensAfterRestart() throws IOException {
        // Points at a folder inside a fresh temporary directory that does not exist yet.
        Path folder = Files.createTempDirectory("keys").resolve("new");
        FileAccessTokenConfigStorage storage = new FileAccessTokenConfigStorage();
        storage.setFileStore(folder);
        SimpleAccessTokenService first = new SimpleAccessTokenService();
        first.setAccessTokenConfigStorage(storage);
        first.initialize(new AccessTokenConfig());

        // A new storage and service on the same folder act as a restart; the second service
        // verifies the first's token using the key stored in that folder.
        FileAccessTokenConfigStorage reopened = new FileAccessTokenConfigStorage();
        reopened.setFileStore(folder);
        SimpleAccessTokenService second = new SimpleAccessTokenService();
        second.setAccessTokenConfigStorage(reopened);
        second.initialize(new AccessTokenConfig());
        assertEquals("ann", verified(second, first.generateToken("ann", null)).getSubject());
    }
}
