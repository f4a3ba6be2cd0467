/*
 * Keeps one GsonConverter for the whole process and returns it from getConverter. Callers use it
 * to serialize CommandRequest objects and to parse T store answers and verify-server answers. Both
 * parse methods go through one helper, which turns a parse failure into null instead of throwing.
 */
package com.teldatix.bolt.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.teldatix.bolt.dev.guide.pdu.CommandRequest;
import com.teldatix.bolt.dev.guide.pdu.Response;
import com.teldatix.bolt.dev.guide.pdu.VerifyReceipt;

/**
 * Hands out the Converter, backed by Gson.
 */
public class ConverterFactory {
    /**
     * Created once when the class loads, and handed to every caller.
     */
    private static final Converter converter = new GsonConverter();

    public static Converter getConverter() {
        return converter;
    }

    /**
     * A body that is not the JSON of the expected object gives null.
     */
    static class GsonConverter implements Converter {
        private final Gson gson = new Gson();

        public String toJson(CommandRequest request) {
            return gson.toJson(request);
        }

        public Response fromJson(String body) {
            return parse(body, Response.class);
        }

        public VerifyReceipt fromJson2VerifyReceipt(String body) {
            return parse(body, VerifyReceipt.class);
        }

        /**
         * Shared by both parse methods. A JsonParseException, which Gson throws for malformed
         * text, becomes null, so every caller must check for null before reading fields.
         */
        private <T> T parse(String body, Class<T> type) {
            try {
                return gson.fromJson(body, type);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }
}
