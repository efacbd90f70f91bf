package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

/**
 * The app's Gson: reads and writes only @Expose fields, Joda LocalDateTime as ISO text
 * ("2026-12-17T08:00:00.000").
 */
public final class GsonUtils {

    // Accepts a date with optional time and offset; an offset is ignored (the values are UTC)
    private static final DateTimeFormatter ISO_PARSER = ISODateTimeFormat.dateTimeParser();

    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(LocalDateTime.class, new TypeAdapter<LocalDateTime>() {
                @Override
                public void write(JsonWriter out, LocalDateTime value) throws IOException {
                    out.value(value.toString());
                }

                @Override
                public LocalDateTime read(JsonReader in) throws IOException {
                    return ISO_PARSER.parseLocalDateTime(in.nextString());
                }
            }.nullSafe())
            .create();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
