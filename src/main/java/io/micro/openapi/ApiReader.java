/*
 * Builds the Swagger definition from resource classes. Swagger's Reader scans them while a static
 * hook sends its parameter and decoration calls, and this class sends the operation-method call,
 * to the first member of ApiExtension.chain(). Scanned classes that implement ReaderListener are
 * created and called before and after the scan. After the scan, the descriptions of tags,
 * operations, parameters, responses, models and properties go through the config's message
 * interpolator. The Swagger object given to the constructor is the one filled and returned.
 */
package io.micro.openapi;

import io.micro.core.provider.openapi.ReaderListener;
import io.micro.openapi.extension.ApiExtension;
import io.swagger.annotations.ApiOperation;
import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.ext.AbstractSwaggerExtension;
import io.swagger.jaxrs.ext.SwaggerExtension;
import io.swagger.jaxrs.ext.SwaggerExtensions;
import io.swagger.models.Model;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.Parameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the @Api resources into a Swagger definition with swagger's Reader, through the chain of
 * ApiExtension.chain(), then localizes the texts with the config's messages and locale.
 */
public class ApiReader extends Reader {
    private static final Logger LOG = LoggerFactory.getLogger(ApiReader.class);
    /**
     * The description that swagger's Reader gives the default response.
     */
    private static final String SUCCESSFUL_OPERATION = "successful operation";

    static {
        // swagger's Reader extracts parameters and decorates operations through its extension list
        SwaggerExtensions.setExtensions(Collections.singletonList(new ApiExtensionChain()));
    }

    /**
     * Supplies the scan settings, the messages used to localize and the locale.
     */
    private final ReaderConfig config;

    public ApiReader(Swagger swagger, ReaderConfig config) {
        // Adapts this package's ReaderConfig to the one swagger's Reader takes, passing on only
        // the scan-all flag and the ignored routes.
        super(swagger, new io.swagger.jaxrs.config.ReaderConfig() {
            @Override
            public boolean isScanAllResources() {
                return config.isScanAllResources();
            }

            @Override
            public Collection<String> getIgnoredRoutes() {
                return config.ignoredRoutes();
            }
        });
        this.config = config;
    }

    /**
     * Fills the Swagger given to the constructor; scanned classes that implement ReaderListener are
     * created and called before and after.
     */
    @Override
    public Swagger read(Set<Class<?>> classes) {
        List<ReaderListener> listeners = new ArrayList<>();
        for (Class<?> cls : classes) {
            if (ReaderListener.class.isAssignableFrom(cls)) {
                try {
                    // Needs an accessible no-argument constructor; a class that cannot be created
                    // is logged and skipped, and the scan still runs.
                    listeners.add((ReaderListener) cls.newInstance());
                } catch (ReflectiveOperationException e) {
                    LOG.error("Failed to create ReaderListener " + cls, e);
                }
            }
        }
        Swagger swagger = getSwagger();
        // Listeners get the same Swagger object before the scan, and after it once localized.
        listeners.forEach(listener -> listener.beforeScan(this, swagger));
        // The result is taken from getSwagger, not from this call's return value.
        super.read(classes);
        localize(swagger);
        listeners.forEach(listener -> listener.afterScan(this, swagger));
        return swagger;
    }

    @Override
    public String extractOperationMethod(ApiOperation apiOperation, Method method, Iterator<SwaggerExtension> chain) {
        // Each call starts a fresh iterator over ApiExtension.chain() and hands the rest of it to
        // the first member; swagger's own chain argument is not used.
        Iterator<ApiExtension> extensions = ApiExtension.chain().iterator();
        return extensions.next().extractOperationMethod(apiOperation, method, extensions);
    }

    private void localize(Swagger swagger) {
        // Looked up once per read; a response described as "successful operation" gets this
        // localized text instead of going through the messages.
        String successful = ApidocMessages.msg(config.locale(), ApidocMessages.API_OPERATION_SUCCESSFUL);
        // Null collections are skipped.
        if (swagger.getTags() != null) {
            swagger.getTags().forEach(tag -> tag.setDescription(nls(tag.getDescription())));
        }
        if (swagger.getPaths() != null) {
            for (Path path : swagger.getPaths().values()) {
                for (Operation operation : path.getOperations()) {
                    operation.setSummary(nls(operation.getSummary()));
                    operation.setDescription(nls(operation.getDescription()));
                    operation.getParameters().forEach(parameter -> parameter.setDescription(nls(parameter.getDescription())));
                    if (operation.getResponses() != null) {
                        // Example: "successful operation" becomes the localized text, while
                        // "{items.ok}" becomes the bundle's text for items.ok when one is found.
                        operation.getResponses().values().forEach(response -> response.setDescription(
                                SUCCESSFUL_OPERATION.equals(response.getDescription()) ? successful : nls(response.getDescription())));
                    }
                }
            }
        }
        if (swagger.getDefinitions() != null) {
            for (Model model : swagger.getDefinitions().values()) {
                model.setDescription(nls(model.getDescription()));
                if (model.getProperties() != null) {
                    model.getProperties().values().forEach(property -> property.setDescription(nls(property.getDescription())));
                }
            }
        }
    }

    private String nls(String text) {
        // Null text, or no messages configured, leaves the text as it is; interpolate gets a null
        // context, so the messages must resolve a template without one.
        return text == null || config.messages() == null ? text : config.messages().interpolate(text, null, config.locale());
    }

    /**
     * Hands swagger's extension calls to ApiExtension.chain(), whose providers come from ServiceLoader.
     */
    private static final class ApiExtensionChain extends AbstractSwaggerExtension {

        @Override
        public List<Parameter> extractParameters(List<Annotation> annotations, Type type, Set<Type> typesToSkip,
                Iterator<SwaggerExtension> chain) {
            // Walks ApiExtension.chain() from its start on each call, as extractOperationMethod
            // does.
            Iterator<ApiExtension> extensions = ApiExtension.chain().iterator();
            return extensions.next().extractParameters(annotations, type, typesToSkip, extensions);
        }

        @Override
        public void decorateOperation(Operation operation, Method method, Iterator<SwaggerExtension> chain) {
            Iterator<ApiExtension> extensions = ApiExtension.chain().iterator();
            // Whether the operation passes further down is left to the chain's members.
            extensions.next().decorateOperation(operation, method, extensions);
        }
    }
}
