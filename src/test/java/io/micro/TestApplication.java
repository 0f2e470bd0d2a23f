/*
 * Builds the Spring configuration that the HTTP tests start: the JAX-RS launcher and its
 * properties, the JSON and exception providers, the security filters and one resource class, each
 * declared as a bean. A static token service is initialised once with a default AccessTokenConfig.
 * It signs the tokens that tests make through token() and also backs the AccessTokenVerifier of
 * the authentication filter, so a token made in a test verifies on a server in the same JVM.
 * Setting test.authentication-filter=false drops that filter bean, which lets a test run the
 * server without the token verifier declared here.
 */
package io.micro;

import io.micro.annotation.Authenticated;
import io.micro.annotation.RESTful;
import io.micro.annotation.TokenSecured;
import io.micro.boot.JaxrsProperties;
import io.micro.boot.JaxrsServerLauncher;
import io.micro.core.provider.CustomJacksonProvider;
import io.micro.core.provider.RestExceptionMapper;
import io.micro.core.security.AccessTokenConfig;
import io.micro.core.security.AccessTokenVerifier;
import io.micro.core.security.Claims;
import io.micro.core.security.SimpleAccessTokenService;
import io.micro.core.security.SimpleSecurityContext;
import io.micro.core.security.filter.AuthenticationFilter;
import io.micro.core.security.filter.AuthorizationFilter;
import io.micro.core.security.filter.RestoreContextResponseFilter;
import io.micro.openapi.jaxrs.PATCH;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.Collections;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * An application as a user writes it: the launcher, its settings, the providers it opts into and
 * one resource.
 */
@Configuration
@EnableAutoConfiguration
public class TestApplication {
    /**
     * Shared by the tests and by the server's filter; the static block below must run before
     * token() or the verifier can use it.
     */
    public static final SimpleAccessTokenService TOKENS = new SimpleAccessTokenService();

    static {
        TOKENS.initialize(new AccessTokenConfig());
    }

    public static String token(String subject, String... roles) {
        return TOKENS.generateToken(subject, Collections.singletonMap(Claims.CLAIM_ROLES, Arrays.asList(roles)));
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

    @Bean
    @ConditionalOnProperty(name = "test.authentication-filter", matchIfMissing = true)
    public AuthenticationFilter authenticationFilter() {
        return new AuthenticationFilter().setTokenVerifiers(new AccessTokenVerifier(TOKENS));
    }

    @Bean
    public Things things() {
        return new Things();
    }

    public enum Color {
        RED, DARK_BLUE
    }

    /**
     * Request body of the echo method: a present name needs at least two characters and code at
     * most three lower-case letters, while a missing field is not checked by either constraint.
     */
    public static class Thing {
        /**
         * The braced key is resolved through the validation message bundle that the server is
         * configured with.
         */
        @Size(min = 2, message = "{thing.name.size}")
        public String name;
        public Color color;
        @Pattern(regexp = "[a-z]{0,3}")
        public String code;
    }

    @RESTful
    @Api("things")
    @Path("things")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed("admin")
    public static class Things {

        @GET
        @Path("open")
        @PermitAll
        @ApiOperation("{things.open}")
        public String open(@Context SecurityContext context) {
            // Callers without a token reach this method as the principal named anonymous, so the
            // principal is not null here.
            return context.getUserPrincipal().getName();
        }

        @GET
        @Path("admin")
        public String admin() {
            return "admin";
        }

        @PATCH
        @Path("admin")
        public String patchAdmin() {
            return "patched";
        }

        @GET
        @Path("user")
        @RolesAllowed("user")
        public String user() {
            return "user";
        }

        @GET
        @Path("any")
        @Authenticated
        public String any() {
            return "any";
        }

        @GET
        @Path("denied")
        @DenyAll
        public String denied() {
            return "denied";
        }

        @GET
        @Path("token")
        @TokenSecured
        @Authenticated
        public String token(@Context SecurityContext context) {
            return context.getUserPrincipal().getName();
        }

        @POST
        @PermitAll
        @ApiOperation("Echoes a thing")
        public Thing echo(@Valid Thing thing) {
            return thing;
        }

        @GET
        @Path("fail/{status}")
        @PermitAll
        @ApiOperation("Fails")
        public String fail(@ApiParam("the status to fail with") @PathParam("status") int status,
                @QueryParam("reason") String reason) {
            // 500 is thrown as an unchecked IllegalStateException to reach the mapper's
            // server-error path. Any other status goes into ClientErrorException, whose
            // constructor accepts only 4xx codes and throws IllegalArgumentException otherwise.
            if (status == 500) {
                throw new IllegalStateException(reason);
            }
            throw new ClientErrorException(reason, status);
        }

        @GET
        @Path("runas")
        @PermitAll
        @ApiOperation(value = "Runs as root", hidden = true)
        public boolean runAs() {
            // The cast requires the security filter to have installed a SimpleSecurityContext for
            // this request.
            SimpleSecurityContext securityContext =
                    (SimpleSecurityContext) ResteasyProviderFactory.getContextData(SecurityContext.class);
            // Reads the run-as flag before setting it, so a second call shows whether the first
            // call's run-as outlived its response.
            boolean wasRunAs = securityContext.isRunAs();
            securityContext.setRunAsPrincipal("root");
            return wasRunAs;
        }
    }
}
