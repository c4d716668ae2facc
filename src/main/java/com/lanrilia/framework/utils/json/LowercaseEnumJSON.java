/*
 * Spring Boot picks up this @JsonComponent and registers its nested classes with Jackson. Enum
 * values are written as lowercase names and read back by uppercasing the text.
 */
package com.lanrilia.framework.utils.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;
import java.util.Locale;

import org.springframework.boot.jackson.JsonComponent;

@JsonComponent
public class LowercaseEnumJSON {

    /**
     * Private, because the outer class only groups the nested classes.
     */
    private LowercaseEnumJSON() {
        // Nothing
    }

    public static class LowercaseEnumSerializer extends JsonSerializer<Enum<?>> {
        @Override
        public void serialize(Enum<?> value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            // The root locale keeps the result independent of the default locale, so DARK_RED
            // becomes dark_red.
            gen.writeString(value.name().toLowerCase(Locale.ROOT));
        }
    }

    public static class LowercaseEnumDeserializer extends JsonDeserializer<Enum<?>> implements ContextualDeserializer {

        /**
         * Null in the no-arg instance, so deserialize needs an instance produced by
         * createContextual.
         */
        private JavaType type;

        public LowercaseEnumDeserializer() {
            // nothing
        }

        public LowercaseEnumDeserializer(JavaType type) {
            this.type = type;
        }

        @Override
        public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
            // Built per property so deserialize knows the target enum; the no-arg instance carries
            // no type. A root value or a root map's value has no property, only the contextual type.
            return new LowercaseEnumDeserializer(property == null ? ctxt.getContextualType() : property.getType());
        }

        @Override
        public Enum<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {

            Class<?> rawClass = type.getRawClass();

            // For collections of enums, use the element type
            if (type.isCollectionLikeType()) {
                rawClass = type.getContentType().getRawClass();
            }

            if (rawClass != null) {
                // dark_red maps back to DARK_RED. Text with no matching constant makes
                // Enum.valueOf throw IllegalArgumentException.
                return Enum.valueOf((Class<Enum>) rawClass, p.getValueAsString().toUpperCase(Locale.ROOT));
            }

            return null;
        }
    }
}
