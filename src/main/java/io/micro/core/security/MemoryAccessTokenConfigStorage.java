/*
 * Keeps configs in a HashMap by key id for this object's lifetime; unknown ids load null, and
 * saving an existing id replaces it.
 */
package io.micro.core.security;

import java.util.HashMap;
import java.util.Map;

public class MemoryAccessTokenConfigStorage implements AccessTokenConfigStorage {
    private final Map<String, AccessTokenConfig> storage = new HashMap<>();
    @Override
    public AccessTokenConfig loadAccessTokenConfig(String keyId) {
        return storage.get(keyId);
    }

    @Override
    public void saveAccessTokenConfig(String keyId, AccessTokenConfig config) {
        storage.put(keyId, config);
    }
}
