/*
 * Stand-in for Google Play's licence server, which can't be reached here. It is asked as the real
 * one is, with the package, the app's public key and its salt, and it always refuses.
 */
package com.google.android.vending.expansion.downloader.impl;

final class LicenceServer {
    private LicenceServer() {
    }

    static boolean allows(String packageName, String publicKey, byte[] salt) {
        // Every argument is ignored.
        return false;
    }
}
