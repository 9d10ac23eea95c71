/*
 * Declares callbacks for toggling availability and reporting missing internet.
 */
package com.welvevia.listeners;

public interface DrawerListener {

    void onAvailabilityToggle(boolean available);

    void onInternetUnavailable();

}
