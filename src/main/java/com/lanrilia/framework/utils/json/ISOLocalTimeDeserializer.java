/*
 * Jackson deserializer that reads the current value as a tree and parses its text as an ISO local
 * time: hours and minutes, with optional seconds and fraction.
 */
package com.lanrilia.framework.utils.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class ISOLocalTimeDeserializer extends JsonDeserializer<LocalTime> {

    private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormatter.ISO_LOCAL_TIME;
    
    @Override
    public LocalTime deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        // A non-string node yields null text, which LocalTime.parse rejects. A date part or an
        // offset fails with DateTimeParseException.
        return LocalTime.parse(node.textValue(), DEFAULT_FORMATTER);
    }

}
