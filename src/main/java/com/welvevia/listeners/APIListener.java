/*
 * Declares one callback receiving a backend response code and data string.
 */
package com.welvevia.listeners;

public interface APIListener {

    void onBackendResponse(int responseCode, String data);

}
