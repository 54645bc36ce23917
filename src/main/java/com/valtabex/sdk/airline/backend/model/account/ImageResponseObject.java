package com.valtabex.sdk.airline.backend.model.account;

import org.json.JSONObject;

/**
 * One image from the backend: its id and its Base64 data, null when the backend sent none.
 */
public class ImageResponseObject {
    private final String id;
    private final String data;

    public ImageResponseObject(JSONObject image) {
        this.id = image.optString("id");
        this.data = image.isNull("data") ? null : image.optString("data");
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
