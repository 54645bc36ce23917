package com.valtabex.sdk.airline.backend.model.account;

/**
 * One image to fetch: its id and the version held locally.
 */
public class ImageRequestObject {
    private final String id;
    private final int version;

    public ImageRequestObject(String id, int imageVersion) {
        this.id = id;
        this.version = imageVersion;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }
}
