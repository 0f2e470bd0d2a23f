/*
 * Holds the REST server settings that Spring Boot binds from properties under the micro.rest
 * prefix, each field keeping its default when its property is absent. The class is a Spring
 * component, so one instance is created and handed to the server launcher, which reads these
 * values in its start method to bind the server, register filters and build the API docs path and
 * URL. Getter and setter pairs exist only for binding, and no setter checks its input.
 */
package io.micro.boot;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Component
@ConfigurationProperties(prefix = "micro.rest")
@Validated
public class JaxrsProperties {

  // Public hostname/IP that API publicly accessible.
  private String publicHost = "localhost";
  // Public port number; 80 and 443 are left out of the api docs URL
  private int publicPort = 80;
  // Binding hostname/IP
  private String bindHost = "localhost";
  // Binding port
  private int bindPort = 8080;
  // Product name
  private String product;
  // Product logo URI
  private String productLogo;
  // The default version of API
  private String apiVersion = "v1";
  // Allowed schemes of API: http,https.
  private String apiSchemes = "http";
  // Context path that attached to the url of API
  private String contextPath = "/";

  // Enable/disable api docs
  private boolean enableApidoc = true;
  // URI path prefix that prepended to api docs' URI path
  private String apidocPathPrefix = "";
  /**
   * The launcher splits this file name into a base name and an extension and passes both to the
   * API resource as the message base name and format.
   */
  private String apidocMessages = "apidoc-messages.yaml";

  /**
   * When true, the launcher adds a monitoring provider only if the context holds at least one
   * actuator Endpoint bean; otherwise it only logs a warning.
   */
  private boolean enableMonitoring = true;
  private String monitoringPath = "monitoring";
  /**
   * Comma-separated list; the launcher splits on commas, trims each entry and drops empty ones, so
   * "admin, ops," becomes the set {admin, ops}.
   */
  private String monitoringRolesAllowed = "admin";

  /**
   * A blank value or "*", even with surrounding spaces, gives a CORS filter built without an
   * origin list; any other value is split like the monitoring roles, with duplicates collapsing
   * into one set entry.
   */
  private String allowedOrigins = "*";
  /**
   * Null by default; only a non-blank value makes the launcher register a validator context
   * resolver whose message interpolator is built from it with the English locale.
   */
  private String beanValidationMessages;

  public String getPublicHost() {
    return publicHost;
  }

  public void setPublicHost(String publicHost) {
    this.publicHost = publicHost;
  }

  /**
   * Port 443 also switches the docs URL scheme to https; every other port, 80 included, gives an
   * http URL.
   */
  public int getPublicPort() {
    return publicPort;
  }

  public void setPublicPort(int publicPort) {
    this.publicPort = publicPort;
  }

  /**
   * The server listens on the bind host and port, while the public host and port only shape the
   * published docs URL.
   */
  public String getBindHost() {
    return bindHost;
  }

  public void setBindHost(String bindHost) {
    this.bindHost = bindHost;
  }

  public int getBindPort() {
    return bindPort;
  }

  public void setBindPort(int bindPort) {
    this.bindPort = bindPort;
  }

  public String getProduct() {
    return product;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public String getProductLogo() {
    return productLogo;
  }

  public void setProductLogo(String productLogo) {
    this.productLogo = productLogo;
  }

  /**
   * Used both as the JAX-RS application's version and as the last segment of the docs path.
   */
  public String getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public String getApiSchemes() {
    return apiSchemes;
  }

  public void setApiSchemes(String apiSchemes) {
    this.apiSchemes = apiSchemes;
  }

  /**
   * Used as the deployment path and also as a docs path segment, where doubled slashes are
   * collapsed, so "/" and "" give the same docs path.
   */
  public String getContextPath() {
    return contextPath;
  }

  public void setContextPath(String contextPath) {
    this.contextPath = contextPath;
  }

  public boolean isEnableApidoc() {
    return enableApidoc;
  }

  public void setEnableApidoc(boolean enableApidoc) {
    this.enableApidoc = enableApidoc;
  }

  public String getApidocPathPrefix() {
    return apidocPathPrefix;
  }

  public void setApidocPathPrefix(String apidocPathPrefix) {
    this.apidocPathPrefix = apidocPathPrefix;
  }

  public String getApidocMessages() {
    return apidocMessages;
  }

  public void setApidocMessages(String apidocMessages) {
    this.apidocMessages = apidocMessages;
  }

  public boolean isEnableMonitoring() {
    return enableMonitoring;
  }

  public void setEnableMonitoring(boolean enableMonitoring) {
    this.enableMonitoring = enableMonitoring;
  }

  public String getMonitoringPath() {
    return monitoringPath;
  }

  public void setMonitoringPath(String monitoringPath) {
    this.monitoringPath = monitoringPath;
  }

  public String getMonitoringRolesAllowed() {
    return monitoringRolesAllowed;
  }

  public void setMonitoringRolesAllowed(String monitoringRolesAllowed) {
    this.monitoringRolesAllowed = monitoringRolesAllowed;
  }

  public String getAllowedOrigins() {
    return allowedOrigins;
  }

  public void setAllowedOrigins(String allowedOrigins) {
    this.allowedOrigins = allowedOrigins;
  }

  public String getBeanValidationMessages() {
    return beanValidationMessages;
  }

  public void setBeanValidationMessages(String beanValidationMessages) {
    this.beanValidationMessages = beanValidationMessages;
  }

  /**
   * Builds the one-line summary that the launcher logs when it starts.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("JaxrsProperties [publicHost=").append(publicHost).append(", publicPort=")
        .append(publicPort).append(", bindHost=").append(bindHost).append(", bindPort=")
        .append(bindPort).append(", product=").append(product).append(", apiVersion=")
        .append(apiVersion).append(", apiSchemes=").append(apiSchemes).append(", contextPath=")
        .append(contextPath).append(", enableApidoc=").append(enableApidoc)
        .append(", apidocPathPrefix=").append(apidocPathPrefix).append(", apidocMessages=")
        .append(apidocMessages).append(", enableMonitoring=").append(enableMonitoring)
        .append(", allowedOrigins=").append(allowedOrigins).append(", beanValidationMessages=")
        .append(beanValidationMessages).append("]");
    return builder.toString();
  }

}
