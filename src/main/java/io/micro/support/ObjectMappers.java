/*
 * Keeps one process-wide Jackson ObjectMapper in an atomic reference that can be swapped at
 * runtime, and also hands out fresh mappers with the same setup. That setup adds a module that
 * reads enums ignoring case and writes them in lower case, along with the JSR-353 and Jdk8
 * modules. It also loosens parsing (unquoted names, single quotes, any escaped character), ignores
 * unknown properties, indents output, writes dates as text rather than timestamps, and reads both
 * JAXB and Jackson annotations.
 */
package io.micro.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr353.JSR353Module;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A utility class for creating mapper object instances
 */
public final class ObjectMappers {
    // holding underlying mapper object instance using an atomic reference
    private static final AtomicReference<ObjectMapper> INSTANCE = new AtomicReference<>(new CustomObjectMapper());

    /**
     * get underlying objectMapper
     * @return mapper object instance
     */
    public static ObjectMapper getObjectMapper() {
        // Returns whichever mapper was set most recently; a caller that keeps the returned
        // reference will not see a later setObjectMapper.
        return INSTANCE.get();
    }

    /**
     * set an objectMapper to reset the system one
     * @param objectMapper new object mapper instance
     */
    public static void setObjectMapper(ObjectMapper objectMapper) {
        // Swaps the shared instance for every later getObjectMapper call; mappers already handed
        // out keep their own configuration.
        INSTANCE.set(objectMapper);
    }

    /**
     * factory method for creating mapper object
     * @return  mapper object instance
     */
    public static ObjectMapper createObjectMapper() {
        // Unlike getObjectMapper, this returns a new unshared instance on each call, so
        // reconfiguring it leaves the shared mapper untouched.
        return new CustomObjectMapper();
    }

    private static class CustomObjectMapper extends ObjectMapper {
        private static final long serialVersionUID = 1L;

        public CustomObjectMapper() {
            // Supplies the custom enum handling: reads that ignore case and writes in lower case,
            // as set up in CaseInsensitiveEnumModule.
            registerModule(new CaseInsensitiveEnumModule());
            registerModule(new JSR353Module());
            registerModule(new Jdk8Module());
            // Allows enabling/disabling of JSON features
            enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
            enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES);
            enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);

            // Enable or disable features mapper
            disable(DeserializationFeature.UNWRAP_ROOT_VALUE);
            disable(SerializationFeature.WRAP_ROOT_VALUE);
            // Extra JSON fields with no matching property are skipped instead of raising an error.
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            enable(SerializationFeature.INDENT_OUTPUT);
            enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
            enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);

            // Disable date timestamps and pair JAXB with Jackson annotation introspectors
            configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            // The JAXB introspector is the primary of the pair, so its annotations win where both
            // kinds annotate the same member, and Jackson annotations fill in the rest.
            setAnnotationIntrospector(AnnotationIntrospector
                    .pair(new JaxbAnnotationIntrospector(TypeFactory.defaultInstance()),
                            new JacksonAnnotationIntrospector()));
        }

        /**
         * Case-insensitive module for enumeration type definition
         */
        private static class CaseInsensitiveEnumModule extends SimpleModule {
            private static final long serialVersionUID = 1L;

            public CaseInsensitiveEnumModule() {
                setDeserializerModifier(new BeanDeserializerModifier() {
                    // Replaces the deserializer for every enum type; the deserializer passed in is
                    // never called, so enum reads go only through valueOfIgnoreCase.
                    public JsonDeserializer<Enum> modifyEnumDeserializer(DeserializationConfig config,
                            final JavaType type, BeanDescription beanDesc, final JsonDeserializer<?> deserializer) {
                        return new JsonDeserializer<Enum>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public Enum deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                                Class<? extends Enum> rawClass = (Class<Enum<?>>) type.getRawClass();
                                // The text is upper-cased and then compared ignoring case, so
                                // "red", "Red" and "RED" all give the constant RED; text that
                                // matches no constant gives null rather than an error.
                                return valueOfIgnoreCase(jp.getValueAsString().toUpperCase(), rawClass);
                            }
                        };
                    }
                });
                // Every enum is written as its name in lower case, for example RED becomes "red",
                // which the deserializer above reads back as RED.
                addSerializer(Enum.class, new StdSerializer<Enum>(Enum.class) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void serialize(Enum value, JsonGenerator jgen, SerializerProvider provider)
                            throws IOException {
                        jgen.writeString(value.name().toLowerCase());
                    }
                });
            }

            /**
             * compared enum value in case-insensitive mode
             * @param enumstr   enum string value
             * @param enumType  matched enum type
             * @return  enum constant
             */
            private <E extends Enum<E>> E valueOfIgnoreCase(String enumstr, Class<E> enumType) {
                // Scans the constants in declaration order and returns the first whose name
                // matches ignoring case.
                for (E e : enumType.getEnumConstants()) {
                    if (e.name().equalsIgnoreCase(enumstr)) {
                        return e;
                    }
                }
                // fall back to null
                return null;
            }
        }
    }

    /**
     * Static utility only; the throw also stops instantiation through reflection.
     */
    private ObjectMappers() {
        throw new AssertionError();
    }

}
