/*
 * Serializable image value holding a name, details text and the image content as an encoded
 * string; the constructor sets the three fields, which are then only read through getters.
 */
package com.welvevia.models.special;

import java.io.Serializable;

public class Image implements Serializable {

    private static final long serialVersionUID = -4896846393761421037L;

    private String name;
    private String details;
    private String encodedImage;

    public Image(String name, String details, String encodedImage) {
        this.name = name;
        this.details = details;
        this.encodedImage = encodedImage;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getEncodedImage() {
        return encodedImage;
    }
}
