package com.welvevia.listeners;

/**
 * Sends the chosen rating value.
 */
public interface RatingListener {

    void sendRateResult(int rate);

}
