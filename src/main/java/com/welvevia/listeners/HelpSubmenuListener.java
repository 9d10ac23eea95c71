/*
 * Declares one callback reporting the clicked help submenu position.
 */
package com.welvevia.listeners;

public interface HelpSubmenuListener {

    void onHelpSubmenuClicked(int position);

}
