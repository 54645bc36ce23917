/*
 * Holds one destination record in the Realm database: its id, a name, and an image with its server
 * id and version. DataStorageController creates these while parsing trips, finds them by id
 * ignoring case, and stores decoded image bytes for three-letter ids.
 */
package com.bridavia.android.bridavia.datastorage;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

public class Destination extends RealmObject {

    @Required
    @Index
    private String id;
    /**
     * When the incoming version equals this one, parsing skips the update of imageId and name.
     */
    private int imageVersion;
    private String imageId;
    private String name;
    private byte[] image;

    public Destination() {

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
