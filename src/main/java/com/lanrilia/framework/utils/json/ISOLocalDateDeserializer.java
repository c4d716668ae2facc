/*
 * Jackson deserializer that reads the current value as a tree and parses its text as an ISO local
 * date: year, month and day, with no time or offset.
 */
package com.lanrilia.framework.utils.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ISOLocalDateDeserializer extends JsonDeserializer<LocalDate> {
    
    private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;

    @Override
    public LocalDate deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        // A non-string node yields null text, which LocalDate.parse rejects. Text with extra
        // parts, such as a time, fails with DateTimeParseException.
        return LocalDate.parse(node.textValue(), DEFAULT_FORMATTER);
    }
}
