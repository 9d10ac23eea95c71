/*
 * Declares one callback asking to save a shown image File.
 */
package com.welvevia.listeners;

import java.io.File;

public interface HubThreadShowImageListener {

    void onHubThreadShowImageSave(File file);

}
