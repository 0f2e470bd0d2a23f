package io.micro.common.nls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * The file formats of message bundles; the lower-case name is the file extension.
 */
public enum ResourceFormat {
    /**
     * key=text lines of a .properties file.
     */
    PROPERTIES {
        @Override
        Map<String, String> read(Reader reader) throws IOException {
            Properties properties = new Properties();
            properties.load(reader);
            return Maps.fromProperties(properties);
        }
    },
    /**
     * key: text pairs of a .yaml file.
     */
    YAML {
        @Override
        Map<String, String> read(Reader reader) throws IOException {
            Map<String, String> messages = new YAMLMapper().readValue(reader, new TypeReference<Map<String, String>>() {});
            return messages == null ? Collections.emptyMap() : messages;
        }
    };

    abstract Map<String, String> read(Reader reader) throws IOException;

    public String extension() {
        return name().toLowerCase();
    }

    /**
     * The format whose name matches in any case, else the fallback.
     */
    public static ResourceFormat of(String name, ResourceFormat fallback) {
        for (ResourceFormat format : values()) {
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return fallback;
    }
}
