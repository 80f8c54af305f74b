package com.dalratra.dawnvaults.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The json text of one payload, as the json files and the JDBC payload_json column hold it. Nulls
 * are written out, so empty slots keep their places and a missing icon stays null.
 */
public final class SerializedVaultPayloadJson {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private SerializedVaultPayloadJson() {
    }

    public static String toJson(SerializedVaultPayload payload) {
        return GSON.toJson(payload);
    }

    /**
     * Text that is not a payload throws a RuntimeException, which the stores turn into their own
     * read failure.
     */
    public static SerializedVaultPayload fromJson(String json) {
        SerializedVaultPayload payload = GSON.fromJson(json, SerializedVaultPayload.class);
        if (payload == null) {
            throw new IllegalArgumentException("Vault payload json is empty");
        }
        return payload;
    }
}
