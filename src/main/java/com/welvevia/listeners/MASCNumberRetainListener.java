/*
 * Declares one callback reporting the MASCNumber the user chose to retain.
 */
package com.welvevia.listeners;

import com.welvevia.models.MASCNumber;

public interface MASCNumberRetainListener {

    void onMASCNumberRetainSelected(MASCNumber mascNumber);

}
