/*
 * Starts and stops an embedded JAX-RS server as part of the Spring context lifecycle. On start it
 * creates and starts the server on the bind host and port, collects beans annotated RESTful or
 * Provider plus one authentication filter, adds CORS, validation, monitoring and API-doc
 * singletons as the properties ask, then deploys the assembled application under the context path.
 * The application context and the properties must both be injected before start runs, which Spring
 * does before it auto-starts a SmartLifecycle bean. The volatile running flag lets isRunning see
 * the value written by start or stop on another thread.
 */
package io.micro.boot;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import io.micro.annotation.RESTful;
import io.micro.boot.monitoring.MonitoringProvider;
import io.micro.common.Strings;
import io.micro.common.io.MoreFiles;
import io.micro.core.JaxrsApplication;
import io.micro.core.JaxrsDeployment;
import io.micro.core.JaxrsServer;
import io.micro.core.JaxrsServerFactory;
import io.micro.core.provider.openapi.ApiDocResource;
import io.micro.core.provider.openapi.ApiResource;
import io.micro.core.provider.validation.BvalValidatorContextResolver;
import io.micro.core.provider.validation.SimpleMessageInterpolator;
import io.micro.core.security.AccessTokenConfig;
import io.micro.core.security.AccessTokenVerifier;
import io.micro.core.security.SimpleAccessTokenService;
import io.micro.core.security.filter.AuthenticationFilter;
import io.micro.core.security.filter.CORSFilter;
import io.micro.openapi.ApiSpecSerializers;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.actuate.endpoint.Endpoint;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.SmartLifecycle;

public class JaxrsServerLauncher implements SmartLifecycle, ApplicationContextAware {
  private static final Logger LOG = LoggerFactory.getLogger(JaxrsServerLauncher.class);

  private static final String URI_SEPARATOR = "/";
  /**
   * This form always uses http; the other form takes the scheme as its first argument.
   */
  private static final String API_URL_WITH_PORT_FORMAT = "http://%s:%d%s";
  private static final String API_URL_FORMAT = "%s://%s%s";

  private ApplicationContext applicationContext;

  private JaxrsServer server;
  /**
   * Set true as soon as the server itself has started, before the application is assembled and
   * deployed.
   */
  private volatile boolean running;

  @Resource
  private JaxrsProperties properties;

  @Override
  public void start() {
    LOG.info("Staring... REST API server with: {}", properties);
    server = JaxrsServerFactory.createJaxrsServer(properties.getBindHost(), properties.getBindPort());
    server.start();
    running = true;

    // load the _RESTful_ resources that annotated by
    // io.micro.annotation.RESTful
    Collection<Object> resources =
        applicationContext.getBeansWithAnnotation(RESTful.class).values();
    LOG.info("Scanned resources {}", resources);

    Collection<Object> providers = applicationContext.getBeansWithAnnotation(Provider.class).values();
    LOG.info("Scanned providers {}", providers);

    Map<String, AuthenticationFilter> authenticationFilters = applicationContext.getBeansOfType(AuthenticationFilter.class);
    LOG.info("Scanned authenticationFilter {}", authenticationFilters);
    AuthenticationFilter authenticationFilter = null;
    // With no filter bean, a default filter is built whose token verifier uses an access token
    // service initialised with a default config; with several, the first value of the returned map
    // is used.
    if (authenticationFilters.isEmpty()) {
      LOG.info("AuthenticationFilter is not available, creating defaults...");
      SimpleAccessTokenService accessTokenService = new SimpleAccessTokenService();
      accessTokenService.initialize(new AccessTokenConfig());
      authenticationFilter = new AuthenticationFilter();
      authenticationFilter.setTokenVerifiers(new AccessTokenVerifier(accessTokenService));
     } else {
      if (authenticationFilters.size() > 1) {
        LOG.warn("Scanned {} authenticationFilters, just pickup the first one", authenticationFilters.size());
      }
      authenticationFilter = authenticationFilters.values().iterator().next(); // just pickup the first one
    }
    LOG.info("AuthenticationFilter {} is used", authenticationFilter);
    
    String contextPath = properties.getContextPath();
    String apiVersion = properties.getApiVersion();

    // Resources and providers go in as the same bean instances Spring manages, and exactly one
    // authentication filter is always added.
    JaxrsApplication app = new JaxrsApplication(apiVersion);
    app.addSingletons(resources);
    app.addSingletons(providers);
    app.addSingleton(authenticationFilter);
    

    String allowedOrigins = properties.getAllowedOrigins();
    if (Strings.isBlank(allowedOrigins) || allowedOrigins.trim().equals("*")) {
      app.addSingleton(new CORSFilter());
    } else {
      app.addSingleton(new CORSFilter(ImmutableSet.copyOf(
          Splitter.on(",").omitEmptyStrings().trimResults().splitToList(allowedOrigins))));
    }
    String beanValidationMessages = properties.getBeanValidationMessages();
    if (Strings.isNotBlank(beanValidationMessages)) {
      app.addSingleton(new BvalValidatorContextResolver(
          new SimpleMessageInterpolator(beanValidationMessages, Locale.ENGLISH)));
    }

    if (properties.isEnableMonitoring()) {
      Map<String,Endpoint> endpointBeans = applicationContext.getBeansOfType(Endpoint.class);
      Collection<Endpoint> endpoints = endpointBeans.values();
      if (LOG.isDebugEnabled()) {
        endpoints.stream().forEach(endpoint -> LOG.debug(
            "Endpoint {}, id: {}, enabled: {}, sensitive: {}",
            endpoint,
            endpoint.getId(),
            endpoint.isEnabled(),
            endpoint.isSensitive()));
      }
      if (!endpoints.isEmpty()) {
        // Roles are split on commas, trimmed and emptied out, so "admin,ops" gives {admin, ops}.
        Set<String> rolesAllowed = ImmutableSet.copyOf(
            Splitter.on(",").omitEmptyStrings().trimResults().splitToList(properties.getMonitoringRolesAllowed()));
        app.addSingleton(new MonitoringProvider(rolesAllowed, endpoints));
        LOG.info("Deployed monitoring endpoints: {}", endpoints);
      } else {
        LOG.warn("No monitoring endpoints available");
      }
    }

    // --- api docs path ---
    String apidocPath = new StringBuilder(URI_SEPARATOR)
        .append(properties.getApidocPathPrefix()).append(URI_SEPARATOR)
        .append(contextPath)
        .append(URI_SEPARATOR)
        .append(apiVersion)
        .toString();
    // remove duplicated URI_SEPARATOR
    apidocPath = Stream.of(apidocPath.split(URI_SEPARATOR))
        .filter(str -> !str.trim().isEmpty())
        .collect(Collectors.joining(URI_SEPARATOR, URI_SEPARATOR, ""));
    // Example: prefix "", context "/", version "v1" build "////v1"; splitting on "/" and dropping
    // blank segments leaves ["v1"], joined with a leading slash to "/v1". Prefix "docs" with
    // context "/api" gives "/docs/api/v1". If every segment is blank, the joining still yields
    // "/".
    LOG.debug("apidocPath: {}", apidocPath);
    if (properties.isEnableApidoc()) {
      String apidocUrl = null;
      if (properties.getPublicPort() != 80 && properties.getPublicPort() != 443) {
        apidocUrl =
            String.format(API_URL_WITH_PORT_FORMAT, properties.getPublicHost(), properties.getPublicPort(), apidocPath);
      } else {
        apidocUrl = String.format(API_URL_FORMAT, properties.getPublicPort() == 443 ? "https" : "http",
            properties.getPublicHost(), apidocPath);
      }
      LOG.debug("apidocUrl: {}", apidocUrl);

      ApiDocResource apiDocResource =
          new ApiDocResource(properties.getProduct(), properties.getProductLogo(), apidocUrl);
      app.addSingleton(apiDocResource);

      String apidocMessages = properties.getApidocMessages();
      String messageBaseName = MoreFiles.getBaseName(apidocMessages);
      String messagesFormat = MoreFiles.getExtension(apidocMessages);

      // The logo URL is the docs URL with the docs resource's logo URI appended directly, with no
      // separator added.
      app.addSingleton(new ApiResource(properties.getProduct(), apidocUrl + apiDocResource.getProductLogoUri(),
          apiVersion, properties.getApiSchemes(), apidocPath, messageBaseName, messagesFormat));
      // Spec serializers are registered only when API docs are enabled.
      app.addSingleton(new ApiSpecSerializers());
    }

    // deploy application
    JaxrsDeployment deployment = server.deploy(app, contextPath);
    // Reports the bind host and port, not the public ones.
    LOG.info(
        "{} REST API Server started successfuly at (http://{}:{}{}), with enable-apidoc: {}, enable-monitoring: {}",
        properties.getProduct(),
        properties.getBindHost(),
        properties.getBindPort(),
        deployment.getContextPath(),
        properties.isEnableApidoc(),
        properties.isEnableMonitoring());
  }

  @Override
  public void stop() {
    // The server field is set only by start.
    server.stop();
    running = false;
    LOG.info("{} REST API Server stopped.", properties.getProduct());
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  @Override
  public int getPhase() {
    // Spring starts lower phases first and stops higher phases first, so this bean starts after
    // phase-0 beans and stops before them.
    return 10;
  }

  @Override
  public boolean isAutoStartup() {
    // True makes Spring call start when the context is refreshed.
    return true;
  }

  @Override
  public void stop(Runnable callback) {
    // The callback runs on the calling thread before the server is stopped.
    callback.run();
    stop();
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    // Kept for the bean lookups done in start.
    this.applicationContext = applicationContext;
  }
}
