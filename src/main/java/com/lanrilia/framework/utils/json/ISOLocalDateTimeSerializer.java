/*
 * Jackson serializer that writes a LocalDateTime as an ISO local date-time string with no offset.
 */
package com.lanrilia.framework.utils.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ISOLocalDateTimeSerializer extends JsonSerializer<LocalDateTime> {
    
    private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
    
    @Override
    public void serialize(LocalDateTime date, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // Seconds are always written, but the fraction appears only when nonzero and with trailing
        // zeros dropped, so half a second past 10:15 ends in 10:15:00.5.
        generator.writeString(date.format(DEFAULT_FORMATTER));
    }

}
