package io.micro.core.security;

import java.util.function.Consumer;

/**
 * Verifies and returns the parsed claims if token is verified, otherwise return Claims.INVALID value to consumer.
 */
public interface TokenVerificationService {

    /**
     * Returns {@code true} if {@code token} is valid(not expired and has valid signature, etc).
     *
     * @param token        - to be verified
     * @param claimsResult consumer which is used to pass verified Claims to the client.
     */
    boolean verifyToken(String token, Consumer<Claims> claimsResult);

}
