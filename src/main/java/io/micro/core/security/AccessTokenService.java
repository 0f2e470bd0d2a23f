/*
 * Adds to token verification: setup from an AccessTokenConfig, the public key, token generation
 * and refresh, and a config storage hook.
 */
package io.micro.core.security;

import java.security.PublicKey;
import java.util.Map;

public interface AccessTokenService extends TokenVerificationService {
    void initialize(AccessTokenConfig accessTokenConfig);
    PublicKey getPublicKey();
    String generateToken(String subject, Map<String, Object> claims);
    String refreshToken(String token);
    void setAccessTokenConfigStorage(AccessTokenConfigStorage tokenConfigStorage);
}
