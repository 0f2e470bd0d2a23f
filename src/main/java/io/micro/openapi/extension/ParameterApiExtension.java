package io.micro.openapi.extension;

import io.swagger.annotations.ApiOperation;
import io.swagger.jaxrs.DefaultParameterExtension;
import io.swagger.models.Operation;
import io.swagger.models.parameters.Parameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ws.rs.HttpMethod;

/**
 * The last member of the chain: reads JAX-RS methods and parameters.
 */
public class ParameterApiExtension implements ApiExtension {

    private final DefaultParameterExtension parameterExtension = new DefaultParameterExtension();

    /**
     * The httpMethod of @ApiOperation, else the annotation that carries @HttpMethod (GET, POST,
     * PATCH...), in lower case.
     */
    @Override
    public String extractOperationMethod(ApiOperation apiOperation, Method method, Iterator<ApiExtension> chain) {
        if (apiOperation != null && !apiOperation.httpMethod().isEmpty()) {
            return apiOperation.httpMethod().toLowerCase();
        }
        for (Annotation annotation : method.getAnnotations()) {
            HttpMethod httpMethod = annotation.annotationType().getAnnotation(HttpMethod.class);
            if (httpMethod != null) {
                return httpMethod.value().toLowerCase();
            }
        }
        return chain.hasNext() ? chain.next().extractOperationMethod(apiOperation, method, chain) : null;
    }

    /**
     * A parameter with @PathParam, @QueryParam, @HeaderParam, @FormParam, @CookieParam or the
     * fields of a @BeanParam; JAX-RS context types are added to typesToSkip.
     */
    @Override
    public List<Parameter> extractParameters(List<Annotation> annotations, Type type, Set<Type> typesToSkip,
            Iterator<ApiExtension> chain) {
        return parameterExtension.extractParameters(annotations, type, typesToSkip, Collections.emptyIterator());
    }

    @Override
    public void decorateOperation(Operation operation, Method method, Iterator<ApiExtension> chain) {
        if (chain.hasNext()) {
            chain.next().decorateOperation(operation, method, chain);
        }
    }
}
