/*
 * Boots a Spring application whose @Bean methods set up a JAX-RS server launcher with its
 * settings, the JSON and exception providers, and the authorization, context-restoring and
 * authentication filters. Spring creates each bean once. The authentication filter is the only
 * bean built from a setting: the example.key-folder property names the folder of its signing key.
 * That filter wires a file storage into a token service and the service into a verifier, in that
 * order.
 */
package io.micro.example;

import io.micro.boot.JaxrsProperties;
import io.micro.boot.JaxrsServerLauncher;
import io.micro.core.provider.CustomJacksonProvider;
import io.micro.core.provider.RestExceptionMapper;
import io.micro.core.security.AccessTokenConfig;
import io.micro.core.security.AccessTokenVerifier;
import io.micro.core.security.FileAccessTokenConfigStorage;
import io.micro.core.security.SimpleAccessTokenService;
import io.micro.core.security.filter.AuthenticationFilter;
import io.micro.core.security.filter.AuthorizationFilter;
import io.micro.core.security.filter.RestoreContextResponseFilter;

import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Makes the launcher and its settings, and the providers that an application opts into; the
 * launcher serves the @RESTful beans at http://localhost:8080/v1.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // Starting the context makes Spring call every @Bean method below.
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public JaxrsProperties jaxrsProperties() {
        return new JaxrsProperties();
    }

    @Bean
    public JaxrsServerLauncher jaxrsServerLauncher() {
        return new JaxrsServerLauncher();
    }

    @Bean
    public CustomJacksonProvider customJacksonProvider() {
        return new CustomJacksonProvider();
    }

    @Bean
    public RestExceptionMapper restExceptionMapper() {
        return new RestExceptionMapper();
    }

    @Bean
    public AuthorizationFilter authorizationFilter() {
        return new AuthorizationFilter();
    }

    @Bean
    public RestoreContextResponseFilter restoreContextResponseFilter() {
        return new RestoreContextResponseFilter();
    }

    /**
     * Accepts the tokens signed with the key kept in the example.key-folder folder; the first start
     * makes that key.
     */
    @Bean
    public AuthenticationFilter authenticationFilter(@Value("${example.key-folder}") String keyFolder) {
        // The folder path must be set on the storage before the token service is given it and
        // initialized.
        FileAccessTokenConfigStorage storage = new FileAccessTokenConfigStorage();
        storage.setFileStore(Paths.get(keyFolder));
        SimpleAccessTokenService tokenService = new SimpleAccessTokenService();
        tokenService.setAccessTokenConfigStorage(storage);
        // Initialized with a fresh default AccessTokenConfig only after its storage is set, so it
        // works against the configured folder.
        tokenService.initialize(new AccessTokenConfig());
        // One verifier wraps the token service; setTokenVerifiers returns the filter itself, so it
        // can be returned as the bean.
        return new AuthenticationFilter().setTokenVerifiers(new AccessTokenVerifier(tokenService));
    }
}
