// Stand-in for Conceal's com.facebook.crypto.CryptoConfig (the Conceal AAR's native libraries do not
// load here): the key size of the cipher.
package com.facebook.crypto;

/**
 * Conceal also defines KEY_128; only KEY_256 is here.
 */
public enum CryptoConfig {
    KEY_256(32);

    public final int keyLength;

    CryptoConfig(int keyLength) {
        this.keyLength = keyLength;
    }
}
