package io.micro.openapi;

import io.micro.common.nls.NLSMessageInterpolator;
import io.micro.common.nls.ResourceFormat;

import java.util.Locale;

/**
 * The default bundle name is built from this class's package, giving
 * io.micro.openapi.apidoc-messages.
 */
public class ApidocMessages extends NLSMessageInterpolator {
    /**
     * messages resource file name
     */
    private static final String MESSAGES_BASENAME = "apidoc-messages";
    /**
     * base name of default apidoc messages
     */
    private static final String DEFAULT_APIDOC_MESSAGES = 
            ApidocMessages.class.getPackage().getName() + "." +  MESSAGES_BASENAME;

    /* initialize messages bundle, it will be invoked automatically */
    static {
        // Runs once when the class loads, so it has finished before any constructor or msg call.
        initialize(ApidocMessages.class);
    }

    /**
     * create message interpolator, apply DEFAULT_APIDOC_MESSAGES as custom resource bundle,
     * default locale is ENGLISH, used properties file extension
     * 
     * @param messagesBaseName custom resource bundle base name
     */
    public ApidocMessages(String messagesBaseName) {
        this(messagesBaseName, ResourceFormat.PROPERTIES, Locale.ENGLISH);
    }
    
    /**
     * create message interpolator, apply DEFAULT_APIDOC_MESSAGES as custom resource bundle,
     * default locale is ENGLISH, falls back to properties file extension
     * 
     * @param messagesBaseName custom resource bundle base name
     * @param resourceFormat  resource format, properties, xml, json
     */
    public ApidocMessages(String messagesBaseName, String resourceFormat) {
        // PROPERTIES is passed to ResourceFormat.of as the fallback format for the given string.
        this(messagesBaseName, ResourceFormat.of(resourceFormat, ResourceFormat.PROPERTIES), 
                Locale.ENGLISH);
    }

    /**
     * create message interpolator, apply DEFAULT_APIDOC_MESSAGES as custom resource bundle
     * 
     * @param messagesBaseName  custom resource bundle base name
     * @param resourceFormat    resource format, properties, xml, json
     * @param defaultLocale     fallback locale
     */
    public ApidocMessages(String messagesBaseName, ResourceFormat resourceFormat, Locale defaultLocale) {
        // messagesBaseName is the custom bundle, and DEFAULT_APIDOC_MESSAGES is always passed as
        // the default bundle.
        super(messagesBaseName, DEFAULT_APIDOC_MESSAGES, resourceFormat, defaultLocale);
    }

    /**
     * API spec Info title
     */
    public static String API_INFO_TITLE;

    /**
     * API spec Info description
     */
    public static String API_INFO_DESCRIPTION;
    
    /**
     * API operation successful
     */
    public static String API_OPERATION_SUCCESSFUL;
    

    /**
     * retrieve message content based on resource key and locale, then formatted it with binding arguments
     * 
     * @param locale the given locale
     * @param messageId the given message id
     * @param bindings the given binding arguments
     * @return the formatted message content
     */
    public static String msg(Locale locale, String messageId, Object... bindings) {
        // Being static, this looks up only the default apidoc bundle and never the custom bundle
        // of an instance.
        String msg = bind(DEFAULT_APIDOC_MESSAGES, locale, messageId, bindings);
        // backup the original messageId if missing the resource key
        if (msg != null) {
            return msg;
        }
        // A missing key returns the raw message id rather than null, and the bindings are not
        // applied to it.
        return messageId;
    }
}
