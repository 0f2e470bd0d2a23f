/*
 * Holds the serializable settings used to issue access tokens: issuer, audience, key id and its
 * password, a secure key, and token and refresh lifetimes in seconds. Every field starts at a
 * default except secureKey, which stays null until set. Its accessors do no validation, so zero,
 * negative or null values are stored as given. It is the value AccessTokenService.initialize takes
 * and the value the config storages save and load.
 */
package io.micro.core.security;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class AccessTokenConfig implements Serializable {
    /**
     * A fixed UID keeps configs written by FileAccessTokenConfigStorage readable while the field
     * layout stays compatible; changing it makes stored files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_ISSUER = "MICRO_ISSUER";
    private static final String DEFAULT_AUDIENCE = "MICRO_AUDIENCE";
    private static final String DEFAULT_KEY_ID = "MICRO_SECUREKEY";
    private static final String DEFAULT_KEY_ID_PASSWORD = "<KEY_ID_PASSWORD>";
    /**
     * One day, 86400 seconds.
     */
    private static final long DEFAULT_EXPIRATION_TIME_IN_SECONDS = TimeUnit.DAYS.toSeconds(1);
    /**
     * Seven days, 604800 seconds.
     */
    private static final long DEFAULT_REFRESH_TIME_IN_SECONDS = TimeUnit.DAYS.toSeconds(7);
    private String issuer = DEFAULT_ISSUER;
    private String audience = DEFAULT_AUDIENCE;
    private String keyId = DEFAULT_KEY_ID;
    private String keyIdPassword = DEFAULT_KEY_ID_PASSWORD;
    /**
     * No default; null until setSecureKey is called.
     */
    private String secureKey;
    private long expirationTimeSeconds = DEFAULT_EXPIRATION_TIME_IN_SECONDS;
    private long refreshTimeSeconds = DEFAULT_REFRESH_TIME_IN_SECONDS;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyIdPassword() {
        return keyIdPassword;
    }

    public void setKeyIdPassword(String keyIdPassword) {
        this.keyIdPassword = keyIdPassword;
    }

    public String getSecureKey() {
        return secureKey;
    }

    public void setSecureKey(String secureKey) {
        this.secureKey = secureKey;
    }

    public long getExpirationTimeSeconds() {
        return expirationTimeSeconds;
    }

    public void setExpirationTimeSeconds(long expirationTimeSeconds) {
        this.expirationTimeSeconds = expirationTimeSeconds;
    }

    public long getRefreshTimeSeconds() {
        return refreshTimeSeconds;
    }

    public void setRefreshTimeSeconds(long refreshTimeSeconds) {
        this.refreshTimeSeconds = refreshTimeSeconds;
    }
}
