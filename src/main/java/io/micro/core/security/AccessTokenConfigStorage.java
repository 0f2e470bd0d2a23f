package io.micro.core.security;

public interface AccessTokenConfigStorage {
    /**
     * load access token config.
     * @param keyId key Id
     */
    AccessTokenConfig loadAccessTokenConfig(String keyId);

    /**
     * Stores tokenConfig under keyId for a later loadAccessTokenConfig.
     */
    void saveAccessTokenConfig(String keyId, AccessTokenConfig tokenConfig);
}
