package io.micro.core.provider.openapi;

import io.micro.openapi.ApiReader;
import io.swagger.models.Swagger;

/**
 * Listener notified before and after an {@link ApiReader} scan.
 */
public interface ReaderListener {

    /**
     * Invoked before the {@link ApiReader} has begun to read.
     * 
     * @param reader
     *            the reader.
     * @param swagger
     *            the swagger specification.
     */
    void beforeScan(ApiReader reader, Swagger swagger);

    /**
     * Invoked after the {@link ApiReader} has finished to read.
     * 
     * @param reader
     *            the reader.
     * @param swagger
     *            the swagger specification.
     */
    void afterScan(ApiReader reader, Swagger swagger);

}
