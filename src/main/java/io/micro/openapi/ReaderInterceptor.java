package io.micro.openapi;

import io.swagger.models.Swagger;

/**
 * Callbacks around an ApiReader scan. Both receive the Swagger model being built.
 */
public interface ReaderInterceptor {
    /**
     * triggered before scan OpenAPI spec with swagger
     * 
     * @param reader
     *            ApiReader instance
     * @param swagger
     *            Swagger instance
     */
    void beforeScan(ApiReader reader, Swagger swagger);
    
    /**
     * triggered after scan OpenAPI spec with swagger
     * 
     * @param reader
     *            ApiReader instance
     * @param swagger
     *            Swagger instance
     */
    void afterScan(ApiReader reader, Swagger swagger);
}
