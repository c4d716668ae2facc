/*
 * Jackson deserializer that reads the current value as a tree and parses its text as an ISO local
 * date-time: a date, a T, then hours and minutes with optional seconds and fraction.
 */
package com.lanrilia.framework.utils.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ISOLocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {

    private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
    
    @Override
    public LocalDateTime deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        // An offset or zone suffix fails with DateTimeParseException. A non-string node yields
        // null text, which LocalDateTime.parse rejects.
        return LocalDateTime.parse(node.textValue(), DEFAULT_FORMATTER);
    }
}
