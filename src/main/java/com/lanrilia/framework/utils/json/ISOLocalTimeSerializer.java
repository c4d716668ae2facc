/*
 * Jackson serializer that writes a LocalTime as an ISO local time string.
 */
package com.lanrilia.framework.utils.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class ISOLocalTimeSerializer extends JsonSerializer<LocalTime> {
    
    private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormatter.ISO_LOCAL_TIME;

    @Override
    public void serialize(LocalTime time, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // Seconds are always written, and the fraction only when nonzero, so 10:15 becomes
        // 10:15:00.
        generator.writeString(DEFAULT_FORMATTER.format(time));
    }

}
