/*
 * Holds one carrier record in the Realm database: its id, a display name, two colour strings, and
 * an image together with the id and version the server uses for it. DataStorageController creates
 * and updates these records while it parses trips, looks them up by id ignoring case, and fills in
 * the image once the bytes arrive.
 */
package com.bridavia.android.bridavia.datastorage;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

public class Carrier extends RealmObject {

    @Required
    @Index
    private String id;
    /**
     * Compared with the incoming version on each parse. When the two differ, the stored image is
     * cleared so that it is requested again.
     */
    private int imageVersion;
    private String foregroundColor;
    private String backgroundColor;
    private String imageId;
    private String name;
    /**
     * Holds the decoded Base64 bytes. It stays null until an image is delivered, and a null image
     * with a non-empty imageId marks the carrier as still needing its image.
     */
    private byte[] image;

    public Carrier() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public void setImageVersion(int imageVersion) {
        this.imageVersion = imageVersion;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(String foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
