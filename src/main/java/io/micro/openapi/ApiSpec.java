/*
 * Holds a Swagger model together with the Locale it was built for; both are set once in the
 * constructor and read back through same-named accessors.
 */
package io.micro.openapi;

import io.swagger.models.Swagger;

import java.io.Serializable;
import java.util.Locale;

public class ApiSpec implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private final Locale locale;
    
    private final Swagger swagger;
    
    public ApiSpec(Swagger swagger, Locale locale) {
        this.swagger = swagger;
        this.locale = locale;
    }

    public Locale locale() {
        return locale;
    }
    
    public Swagger swagger() {
        return swagger;
    }
}
