package io.micro.common.nls;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.MessageInterpolator;

/**
 * Replaces each {key} of a message template with the text of a custom bundle, else of a default
 * bundle, for the locale. A bundle is a classpath resource named like a ResourceBundle: base name
 * "i18n.messages", format YAML and locale zh_CN are looked up as i18n/messages_zh_CN.yaml, then
 * i18n/messages_zh.yaml, then i18n/messages.yaml. The default bundle is a .properties bundle.
 */
public class NLSMessageInterpolator implements MessageInterpolator {
    private static final Pattern MESSAGE_KEY = Pattern.compile("\\{([^{}\\s]+)\\}");
    private static final Map<String, Map<String, String>> BUNDLES = new ConcurrentHashMap<>();

    private final String customBaseName;
    private final String defaultBaseName;
    private final ResourceFormat resourceFormat;
    private final Locale defaultLocale;

    public NLSMessageInterpolator(String customBaseName, String defaultBaseName, ResourceFormat resourceFormat,
            Locale defaultLocale) {
        this.customBaseName = customBaseName;
        this.defaultBaseName = defaultBaseName;
        this.resourceFormat = resourceFormat;
        this.defaultLocale = defaultLocale;
    }

    @Override
    public String interpolate(String messageTemplate, Context context) {
        return interpolate(messageTemplate, context, defaultLocale);
    }

    /**
     * A key that neither bundle holds stays as written, braces included.
     */
    @Override
    public String interpolate(String messageTemplate, Context context, Locale locale) {
        Matcher matcher = MESSAGE_KEY.matcher(messageTemplate);
        StringBuffer message = new StringBuffer();
        while (matcher.find()) {
            String text = message(customBaseName, resourceFormat, locale, matcher.group(1));
            if (text == null && defaultBaseName != null) {
                text = message(defaultBaseName, ResourceFormat.PROPERTIES, locale, matcher.group(1));
            }
            matcher.appendReplacement(message, Matcher.quoteReplacement(text == null ? matcher.group() : text));
        }
        matcher.appendTail(message);
        return message.toString();
    }

    /**
     * Sets each public static String field of the class to its own name, which is its message id.
     */
    protected static void initialize(Class<?> messagesClass) {
        for (Field field : messagesClass.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class) {
                try {
                    field.set(null, field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot initialize message " + field, e);
                }
            }
        }
    }

    /**
     * The text of the .properties bundle for the message id with the bindings filled in by
     * MessageFormat, or null when the bundle has no such id.
     */
    protected static String bind(String baseName, Locale locale, String messageId, Object... bindings) {
        String text = message(baseName, ResourceFormat.PROPERTIES, locale, messageId);
        return text == null ? null : new MessageFormat(text, locale).format(bindings);
    }

    private static String message(String baseName, ResourceFormat format, Locale locale, String key) {
        String path = baseName.replace('.', '/');
        List<String> names = new ArrayList<>(3);
        if (!locale.getCountry().isEmpty()) {
            names.add(path + "_" + locale.getLanguage() + "_" + locale.getCountry());
        }
        if (!locale.getLanguage().isEmpty()) {
            names.add(path + "_" + locale.getLanguage());
        }
        names.add(path);
        for (String name : names) {
            String text = BUNDLES.computeIfAbsent(name + "." + format.extension(), resource -> load(resource, format)).get(key);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static Map<String, String> load(String resource, ResourceFormat format) {
        InputStream in = NLSMessageInterpolator.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return Collections.emptyMap();
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return format.read(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read messages " + resource, e);
        }
    }
}
