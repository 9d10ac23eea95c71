/*
 * Subscription record parsed from a JSONObjectWrapper, read-only after construction; unlike the
 * neighboring models it does not implement Serializable.
 */
package com.welvevia.models;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

public class Subscription {
    private long id;
    private int type;
    private String subscriptionDate;
    private String expiryDate;
    private String deviceId;
    private int platform;
    private boolean isActive;

    public Subscription(JSONObjectWrapper json){
        // Defaults are assigned before the null check, so a null json still yields a defined
        // record: id, type and platform -1, empty strings and isActive false.
        id = -1;
        type = -1;
        subscriptionDate = "";
        expiryDate = "";
        deviceId = "";
        platform = -1;
        isActive = false;
        if (json != null){
            id = json.get("id", -1);
            type = json.get("type", -1);
            subscriptionDate = json.get("subscriptionDate", "");
            expiryDate = json.get("expiryDate", "");
            // JSON keys do not always match field names: deviceId is read from deviceID and
            // isActive from active, so any renaming must keep the keys.
            deviceId = json.get("deviceID", "");
            platform = json.get("platform", -1);
            isActive = json.get("active", false);
        }
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getSubscriptionDate() {
        return subscriptionDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isActive() {
        return isActive;
    }
}
