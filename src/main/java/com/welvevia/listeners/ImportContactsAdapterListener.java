/*
 * Declares one callback reporting a contact id being selected or deselected.
 */
package com.welvevia.listeners;

public interface ImportContactsAdapterListener {

    void contactSelected(long id, boolean selected);

}
