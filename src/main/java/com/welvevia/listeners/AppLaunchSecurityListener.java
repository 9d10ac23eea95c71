/*
 * Declares one callback that receives the security code the user entered.
 */
package com.welvevia.listeners;

public interface AppLaunchSecurityListener {

    void onSecurityCodeEntered(String securityCode);

}
