/*
 * Declares one callback a header uses to request showing numbers.
 */
package com.welvevia.listeners;

public interface HeaderListener {

    void onHeaderShowNumbers();

}
