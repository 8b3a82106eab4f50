package com.lsd.easy.joine.lib;

/**
 * Stand-in for the Wi-Fi provisioning helper's sender (not served), names as the code calls them:
 * a(password) sends the home Wi-Fi password to a plug waiting to be set up, again and again until
 * a() stops it. The bodies are plain until the plug setup is built (its networking is specified
 * there).
 */
public class d {

    public void a(String password) {
    }

    public void a() {
    }
}
