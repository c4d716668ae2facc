/*
 * Tests the JSON helpers with Jackson. The ISO serializers and deserializers for dates and times
 * run on a plain ObjectMapper. The lowercase-enum setup runs through the ObjectMapper that Spring
 * Boot's Jackson auto-configuration builds in a short-lived context.
 */
package com.lanrilia.framework.utils.json;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

class JsonTest {

    static class Dates {
        @JsonSerialize(using = ISOLocalDateTimeSerializer.class)
        @JsonDeserialize(using = ISOLocalDateTimeDeserializer.class)
        public LocalDateTime at;

        @JsonSerialize(using = ISOLocalTimeSerializer.class)
        @JsonDeserialize(using = ISOLocalTimeDeserializer.class)
        public LocalTime time;

        /**
         * This field has only a deserializer: it is null when written and gets a value only when
         * read.
         */
        @JsonDeserialize(using = ISOLocalDateDeserializer.class)
        public LocalDate day;
    }

    enum Color { RED, DARK_GREEN }

    static class Paint {
        public Color color;
        public List<Color> colors;
    }

    @Test
    void isoDatesRoundTrip() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Dates dates = new Dates();
        // Half a second of nanoseconds checks that the fraction is written trimmed to .5, not
        // padded.
        dates.at = LocalDateTime.of(2024, 2, 29, 23, 59, 1, 500_000_000);
        dates.time = LocalTime.of(10, 15);

        String json = mapper.writeValueAsString(dates);
        // A time with no seconds is still written with :00, and the unset day is written by
        // Jackson's normal handling as null.
        assertThat(json).isEqualTo("{\"at\":\"2024-02-29T23:59:01.5\",\"time\":\"10:15:00\",\"day\":null}");

        // Replacing the null with a date string gives the day deserializer something to read,
        // which the writing step could not provide.
        Dates read = mapper.readValue(json.replace("null", "\"2024-02-29\""), Dates.class);
        assertThat(read.at).isEqualTo(dates.at);
        assertThat(read.time).isEqualTo(dates.time);
        assertThat(read.day).isEqualTo(LocalDate.of(2024, 2, 29));

        // A day not in ISO form fails, and the parse error is the root cause of Jackson's mapping
        // exception.
        assertThatThrownBy(() -> mapper.readValue("{\"day\":\"29/02/2024\"}", Dates.class))
                .isInstanceOf(JsonMappingException.class).hasRootCauseInstanceOf(DateTimeParseException.class);
    }

    @Test
    void lowercaseEnumsThroughBootObjectMapper() {
        // The runner starts a context and closes it for each run, so the lowercase setup reaches
        // only the mapper obtained inside this lambda.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(JacksonAutoConfiguration.class))
                .withUserConfiguration(LowercaseEnumJSON.class)
                .run(context -> {
                    ObjectMapper mapper = context.getBean(ObjectMapper.class);
                    Paint paint = new Paint();
                    paint.color = Color.DARK_GREEN;
                    paint.colors = List.of(Color.RED, Color.DARK_GREEN);

                    String json = mapper.writeValueAsString(paint);
                    // DARK_GREEN becomes dark_green, so the whole name is lowered and underscores
                    // are kept. List elements follow the same rule as single fields.
                    assertThat(json).isEqualTo("{\"color\":\"dark_green\",\"colors\":[\"red\",\"dark_green\"]}");

                    Paint read = mapper.readValue(json, Paint.class);
                    assertThat(read.color).isEqualTo(Color.DARK_GREEN);
                    assertThat(read.colors).containsExactly(Color.RED, Color.DARK_GREEN);

                    // A name that matches no constant is rejected, not read as null.
                    assertThatThrownBy(() -> mapper.readValue("{\"color\":\"purple\"}", Paint.class))
                            .isInstanceOf(JsonMappingException.class);

                    // A root value has no bean property.
                    assertThat(mapper.readValue("\"dark_green\"", Color.class)).isEqualTo(Color.DARK_GREEN);
                });
    }
}
