/*
 * Issues, refreshes and verifies RS256-signed JWTs with one RSA key pair, kept in an
 * AccessTokenConfigStorage as a password-encrypted JWK. initialize must run first: it loads the
 * stored config for the key id, or generates, encrypts and saves a new key, then decrypts it into
 * rsaJsonWebKey, which every other method reads together with accessTokenConfig. generateToken
 * signs a claim set. refreshToken re-issues a token within a grace period after its expiry by
 * passing its custom claims back into generateToken. verifyToken parses a token without checks,
 * then validates the signature, issuer, audience, subject and expiry.
 */
package io.micro.core.security;

import java.security.Key;
import java.security.PublicKey;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.ReservedClaimNames;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwt.consumer.JwtContext;
import org.jose4j.keys.PbkdfKey;
import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleAccessTokenService implements AccessTokenService {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleAccessTokenService.class);

    /**
     * Default in-memory store; another store takes effect only if set before initialize, which
     * reads and writes through this field.
     */
    private AccessTokenConfigStorage keyStorage = new MemoryAccessTokenConfigStorage();

    /**
     * Decrypted key pair: the private half signs tokens and the public key verifies them; null
     * until initialize succeeds.
     */
    private RsaJsonWebKey rsaJsonWebKey;

    /**
     * Either the config already stored for the key id or, on first use, the config passed to
     * initialize.
     */
    private AccessTokenConfig accessTokenConfig;


    @Override
    public void initialize(AccessTokenConfig config) {
        try {
            //load exists JWE encrypted JWk
            accessTokenConfig = keyStorage.loadAccessTokenConfig(config.getKeyId());
            //create new JWE encrypted JWk and save if has no exits one
            if (null == accessTokenConfig) {
                // The caller's config object is reused and mutated, since setSecureKey below
                // writes the encrypted JWK into it.
                accessTokenConfig = config;
                String jweEncryptedJwk = generateKey(accessTokenConfig.getKeyId(), accessTokenConfig.getKeyIdPassword());
                accessTokenConfig.setSecureKey(jweEncryptedJwk);
                keyStorage.saveAccessTokenConfig(accessTokenConfig.getKeyId(), accessTokenConfig);
            }
            //create json web key from service config
            rsaJsonWebKey = (RsaJsonWebKey) createJsonWebKey(accessTokenConfig.getSecureKey(), accessTokenConfig.getKeyIdPassword());
        } catch (Exception e) {
            // Any failure, such as a wrong password or an unreadable stored key, surfaces as
            // IllegalStateException with the cause kept.
            throw new IllegalStateException("Failed to initialize AccessTokenService:" + e.getMessage(), e);
        }
    }

    @Override
    public void setAccessTokenConfigStorage(AccessTokenConfigStorage storage) {
        keyStorage = Objects.requireNonNull(storage, "AccessTokenConfigStorage cannot be null");
    }

    /**
     * Creates a fresh 2048-bit RSA JWK tagged with keyId and returns it as a compact JWE string
     * encrypted under keyIdPassword.
     */
    private static String generateKey(String keyId, String keyIdPassword) throws JoseException {
        // Generate an RSA key pair, which will be used for signing and verification of the JWT, wrapped in a JWK
        RsaJsonWebKey rsaJsonWebKey = RsaJwkGenerator.generateJwk(2048);
        rsaJsonWebKey.setKeyId(keyId);
        return serializeJsonWebKey(rsaJsonWebKey, keyIdPassword);
    }

    private static String serializeJsonWebKey(RsaJsonWebKey rsaJsonWebKey, String password) throws JoseException {
        // INCLUDE_PRIVATE keeps the private key values in the JSON, which is why the JSON is
        // encrypted before it is returned.
        String jwkjson = rsaJsonWebKey.toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE);
        // Now encrypt the JsonWebKey using JWE
        JsonWebEncryption encryptingJwe = new JsonWebEncryption();
        // PBES2 derives the key-wrapping key from the password, and AES-128-CBC with HMAC-SHA-256
        // encrypts the JWK JSON.
        encryptingJwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.PBES2_HS256_A128KW);
        encryptingJwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_128_CBC_HMAC_SHA_256);
        encryptingJwe.setKey(new PbkdfKey(password));
        encryptingJwe.setPayload(jwkjson);
        return encryptingJwe.getCompactSerialization();
    }

    /**
     * Reverses serializeJsonWebKey: getPayload decrypts with a key derived from the same password
     * and throws a JoseException if the password or the ciphertext does not match.
     */
    private static JsonWebKey createJsonWebKey(String jweEncryptedJwk, String password) throws JoseException {
        // decrypt from compact serialization
        JsonWebEncryption decryptingJwe = new JsonWebEncryption();
        decryptingJwe.setCompactSerialization(jweEncryptedJwk);

        decryptingJwe.setKey(new PbkdfKey(password));
        String payload = decryptingJwe.getPayload();
        return JsonWebKey.Factory.newJwk(payload);
    }

    @Override
    public PublicKey getPublicKey() {
        // Throws NullPointerException if called before initialize has set the key.
        return rsaJsonWebKey.getPublicKey();
    }

    @Override
    public String generateToken(String subject, Map<String, Object> claimAttributes) {
        JwtClaims claims = new JwtClaims();
        claims.setIssuer(accessTokenConfig.getIssuer());  // who creates the token and signs it
        claims.setAudience(accessTokenConfig.getAudience()); // to whom the token is intended to be sent

        // An expiry override must be stored as a Long; another numeric type fails this cast with
        // ClassCastException.
        Long expiresInSeconds = claimAttributes != null ? (Long) claimAttributes.get(Claims.CLAIM_EXPIRY) : null;

        NumericDate expirationTime = NumericDate.now();
        // Example: with no override and expirationTimeSeconds 3600, a token made at time T expires
        // at T+3600.
        expirationTime.addSeconds(expiresInSeconds != null ? expiresInSeconds : accessTokenConfig.getExpirationTimeSeconds());
        claims.setExpirationTime(expirationTime);

        claims.setGeneratedJwtId();
        claims.setIssuedAtToNow();
        claims.setSubject(subject); // the subject/principal is whom the token is about
        // Caller attributes are applied after the registered claims, so a map key such as sub, iss
        // or exp replaces the value set above; the expiry attribute itself is also copied into the
        // token.
        if (claimAttributes != null) {
            claimAttributes.entrySet().stream().forEach(entry -> {
                claims.setClaim(entry.getKey(), entry.getValue());
            });
        }

        // Signed RS256 with the private key; the kid header names the key, so a verifier can pick
        // the matching public key.
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(rsaJsonWebKey.getPrivateKey());
        jws.setKeyIdHeaderValue(rsaJsonWebKey.getKeyId());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        try {
            return jws.getCompactSerialization();
        } catch (JoseException e) {
            throw new IllegalStateException("Expected error when generating token:" + e.getMessage(), e);
        }
    }

    @Override
    public String refreshToken(String token) {
        // All claim validators are skipped so that an already expired token still parses; only the
        // signature is checked against the service key, and the expiry window is checked by hand
        // below.
        JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                .setSkipAllValidators()
                .setVerificationKey(rsaJsonWebKey.getKey())
                .build();
        try {
            JwtContext jwtContext = jwtConsumer.process(token);
            // These claims are passed on below with the registered names (exp, iat, jti, iss, aud
            // and others) left out; a custom expiry attribute from the old token carries over and
            // sets the new lifetime.
            JwtClaims jwtClaims = jwtContext.getJwtClaims();
            NumericDate expire = jwtClaims.getExpirationTime();
            // Example: exp at T with refreshTimeSeconds 600 allows a refresh until T+600; after
            // that the method returns null.
            expire.addSeconds(accessTokenConfig.getRefreshTimeSeconds());
            if (NumericDate.now().isAfter(expire)) {
                LOG.warn("token is expired after refresh time, it cannot be refreshed!");
                return null;
            }

            // the registered claims (exp, iat, jti...) are made anew
            return generateToken(jwtClaims.getSubject(), jwtClaims.getClaimsMap(ReservedClaimNames.INITIAL_REGISTERED_CLAIM_NAMES));
        } catch (InvalidJwtException | MalformedClaimException e) {
            // A bad signature or an unparsable token gives null rather than an exception.
            LOG.warn(e.getLocalizedMessage(), e);
            return null;
        }
    }

    @Override
    public boolean verifyToken(String token, Consumer<Claims> claimsResult) {
        // The first pass only parses the JWT, with no signature or claim checks, so the subject
        // and claims can be read; none of them is handed out unless the second pass succeeds.
        JwtConsumer firstPassJwtConsumer = new JwtConsumerBuilder()
                .setSkipAllValidators()
                .setDisableRequireSignature()
                .setSkipSignatureVerification()
                .build();
        JwtContext jwtContext = null;
        String subject = null;
        Map<String, Object> claimsMap = Collections.emptyMap();

        try {
            jwtContext = firstPassJwtConsumer.process(token);
            JwtClaims jwtClaims = jwtContext.getJwtClaims();
            subject = jwtClaims.getSubject();
            // Holds every claim, registered ones such as exp and iss included.
            claimsMap = jwtClaims.getClaimsMap();
        } catch (InvalidJwtException | MalformedClaimException e) {
            LOG.warn(e.getLocalizedMessage(), e);
            // On each path the consumer, when not null, is called exactly once: with
            // Claims.INVALID on failure, with the parsed claims on success.
            if (claimsResult != null) {
                claimsResult.accept(Claims.INVALID);
            }
            return false;
        }

        Key verificationKey = rsaJsonWebKey.getKey();

        // The second pass checks the already parsed context: the signature against the service
        // key, issuer and audience from the config, and that exp and sub are present.
        JwtConsumer secondPassJwtConsumer = new JwtConsumerBuilder()
                .setExpectedIssuer(accessTokenConfig.getIssuer())
                .setVerificationKey(verificationKey)
                .setRequireExpirationTime()
                .setAllowedClockSkewInSeconds(30)
                .setRequireSubject()
                .setExpectedAudience(accessTokenConfig.getAudience())
                .build();

        try {
            // processContext validates without parsing the token again.
            secondPassJwtConsumer.processContext(jwtContext);
            if (claimsResult != null) {
                claimsResult.accept(new Claims(subject, claimsMap));
            }
            return true;
        } catch (InvalidJwtException e) {
            // Validation failures are logged only at debug level, whereas parse failures above are
            // logged as warnings.
            LOG.debug("Got error when verifying token:" + e.getMessage(), e);
            if (claimsResult != null) {
                claimsResult.accept(Claims.INVALID);
            }
            return false;
        }
    }


}
