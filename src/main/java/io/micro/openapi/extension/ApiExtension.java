package io.micro.openapi.extension;

import io.swagger.annotations.ApiOperation;
import io.swagger.models.Operation;
import io.swagger.models.parameters.Parameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Each method gets an iterator over the remaining extensions, so an implementation can hand the
 * call to the next one.
 */
public interface ApiExtension {
    /**
     * API extension to extract operation method/verb and return next one from extensions.
     *
     * @param apiOperation
     * @param method
     * @param chain 
     * @return next one from extensions
     */
    String extractOperationMethod(ApiOperation apiOperation, Method method, Iterator<ApiExtension> chain);

    /**
     * API extension to extract parameter types and return next one from extensions
     * 
     * @param annotations 
     *            - annotations
     * @param type 
     *            - type
     * @param typesToSkip
     *            - typesToSkip
     * @param parameterExtensions 
     *            - Iterator&lt;ApiExtension&gt; 
     * @return next one from extensions
     */
    List<Parameter> extractParameters(List<Annotation> annotations, Type type, Set<Type> typesToSkip,
            Iterator<ApiExtension> parameterExtensions);

    /**
     * API extension to operation and return next one from extensions.
     *
     * @param operation
     * @param method
     * @param chain
     */
    void decorateOperation(Operation operation, Method method, Iterator<ApiExtension> chain);
    
    
    /**
     * Load the service providers of API extensions and append the parameter extension
     * as the last member of the chain.
     *
     * @return the chain of API extensions
     */
    static Iterable<ApiExtension> chain() {
        List<ApiExtension> extensions = new ArrayList<>();
        // Finds providers through the thread context class loader. A new loader per call means
        // fresh provider instances every time.
        ServiceLoader<ApiExtension> loader = ServiceLoader.load(ApiExtension.class);
        for (ApiExtension ext : loader) {
            extensions.add(ext);
        }
        // Added last so it is reached only after every provider. With no providers on the class
        // path, the chain holds just this one.
        extensions.add(new ParameterApiExtension());
        // A new mutable list is returned, so callers never share one chain.
        return extensions;
    }
}
