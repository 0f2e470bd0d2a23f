/*
 * Pairs a serializable subject with a map of claim values; roles are stored under "claim.roles" as
 * a collection of strings.
 */
package io.micro.core.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Claims implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String CLAIM_ROLES = "claim.roles";
    public static final String CLAIM_EXPIRY = "claim.expiry";
    /**
     * Shared marker with subject "INVALID" and an empty claim map.
     */
    public static final Claims INVALID = new Claims("INVALID");
    private final String subject;
    private final Map<String, Object> claimsMap;

    public Claims(String subject) {
        this(subject, Collections.emptyMap());
    }

    public Claims(String subject, Map<String, Object> claimsMap) {
        this.subject = subject;
        this.claimsMap = claimsMap;
    }

    public Claims(String subject, Set<String> roles) {
        this.subject = subject;
        // Wraps the roles in an immutable single-entry map, so no other claims can be added.
        this.claimsMap = Collections.singletonMap(CLAIM_ROLES, roles);
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns an empty set when the map is null or has no roles entry.
     */
    public Set<String> getRoles() {
        if (claimsMap == null) {
            return Collections.emptySet();
        }
        Object roles = claimsMap.get(CLAIM_ROLES);
        if (roles == null) {
            return Collections.emptySet();
        }
        // Returns a fresh HashSet copy that callers may change; the unchecked cast throws
        // ClassCastException if the roles value is not a collection.
        return new HashSet<>((Collection<String>) roles);
    }

    public Map<String, Object> getClaimsMap() {
        if (claimsMap == null) {
            return Collections.emptyMap();
        }
        // The map passed to the constructor is returned as is, not copied, and may be immutable.
        return claimsMap;
    }
}
