/*
 * Serializable request carrying a user ID, an account ID and one Image, with all three set in the
 * constructor and exposed read-only.
 */
package com.welvevia.models;

import java.io.Serializable;

public class UploadGalleryRequest implements Serializable {

    private static final long serialVersionUID = -1905179548452950263L;

    private int userID;
    private int accountID;
    private Image image;

    public UploadGalleryRequest(int userID, int accountID, Image image) {
        this.userID = userID;
        this.accountID = accountID;
        this.image = image;
    }

    public int getUserID() {
        return userID;
    }

    public int getAccountID() {
        return accountID;
    }

    public Image getImage() {
        return image;
    }
}
