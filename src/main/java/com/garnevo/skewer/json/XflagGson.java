/*
 * Builds two shared Gson configurations that differ in how they write dates. internalGson writes
 * Date as a JSON number of whole seconds since the epoch and writes SignatureAlgorithm as its
 * short name. API_GSON writes Date as text in the pattern yyyy-MM-dd'T'HH:mm:ssZ.
 * getConverterFactory hands API_GSON to Retrofit, so API bodies use the text date format. Both
 * instances register StaticGsonTypeAdapterFactory first, ahead of their date and algorithm
 * adapters.
 */
package com.garnevo.skewer.json;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.gfx.static_gson.StaticGsonTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garnevo.skewer.token.SignatureAlgorithm;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both Gson fields are static finals, built once when the class loads and then shared by every
 * caller.
 */
public class XflagGson {

    // Gson used internally, dates as epoch seconds
    public static final Gson internalGson = new GsonBuilder()
            .registerTypeAdapterFactory(StaticGsonTypeAdapterFactory.newInstance())
            .registerTypeAdapter(Date.class, new EpochMilliAdapter())
            .registerTypeAdapter(SignatureAlgorithm.class, new AlgorithmAdapter())
            .create();

    // Gson to encode/decode API responses
    @Keep
    public static final Gson API_GSON = new GsonBuilder()
            .registerTypeAdapterFactory(StaticGsonTypeAdapterFactory.newInstance())
            .registerTypeAdapter(Date.class, new Iso8601Adapter())
            .create();

    @NonNull
    public static GsonConverterFactory getConverterFactory() {
        // Retrofit converters made here read and write Date fields through Iso8601Adapter, never
        // through the seconds-based adapter.
        return GsonConverterFactory.create(API_GSON);
    }

    /**
     * Converts between Date and a JSON number of seconds since the epoch, despite the class name;
     * internalGson uses it.
     */
    public static class EpochMilliAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Nullable
        @Override
        public final Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A missing element gives a null Date instead of an exception.
            if (json == null) {
                return null;
            }
            // The number is taken as seconds, so 1500 becomes new Date(1500000) milliseconds.
            return new Date(TimeUnit.SECONDS.toMillis(json.getAsLong()));
        }

        @Nullable
        @Override
        public final JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            long mills = src.getTime();
            // toSeconds truncates, so 1,500,999 ms is written as 1500 and the sub-second part is
            // lost on a round trip.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(mills);
            return new JsonPrimitive(seconds);
        }
    }

    /**
     * Converts between Date and text in the pattern yyyy-MM-dd'T'HH:mm:ssZ, where Z is a numeric
     * offset such as +0900.
     */
    public static class Iso8601Adapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Nullable
        @Override
        public final Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            String text = json.getAsString();
            try {
                // A new SimpleDateFormat is made on each call because SimpleDateFormat instances
                // are not thread-safe and the Gson instance is shared.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(text);
            } catch (ParseException e) {
                // Text that does not parse turns into a null Date, so a bad date quietly becomes a
                // null field and does not fail the whole decode.
                return null;
            }
        }

        @Nullable
        @Override
        public final JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            // No time zone is set on the formatter, so the JVM default zone decides both the clock
            // time and the offset that are written.
            String dateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                    .format(src);
            return new JsonPrimitive(dateString);
        }
    }

    /**
     * Converts SignatureAlgorithm to and from its shortName string.
     */
    public static class AlgorithmAdapter implements JsonSerializer<SignatureAlgorithm>, JsonDeserializer<SignatureAlgorithm> {

        @Nullable
        @Override
        public final SignatureAlgorithm deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            String shortName = json.getAsString();
            try {
                return SignatureAlgorithm.fromShortName(shortName);
            } catch (NoSuchAlgorithmException e) {
                // Unlike a bad date, an unknown short name fails the whole decode, because it is
                // rethrown as a JsonParseException.
                throw new JsonParseException(e);
            }
        }

        @Nullable
        @Override
        public final JsonElement serialize(SignatureAlgorithm src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            return new JsonPrimitive(src.shortName);
        }
    }

}
