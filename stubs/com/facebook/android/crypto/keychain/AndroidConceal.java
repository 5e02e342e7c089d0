// Stand-in for Conceal's com.facebook.android.crypto.keychain.AndroidConceal: the entry point that
// makes a Crypto over a key chain.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.keychain.KeyChain;

public class AndroidConceal {

    private static AndroidConceal instance;

    public static synchronized AndroidConceal get() {
        if (instance == null) {
            instance = new AndroidConceal();
        }
        return instance;
    }

    public Crypto createDefaultCrypto(KeyChain keyChain) {
        return new Crypto(keyChain);
    }
}
