// Stand-in for Conceal's com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain: a random
// key of the configured size, made on first use and kept (Base64) in the app's SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain implements KeyChain {

    private static final String PREFS = "crypto";
    private static final String KEY = "cipher_key";

    private final SharedPreferences prefs;
    private final CryptoConfig config;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.config = config;
    }

    @Override
    public synchronized byte[] getCipherKey() {
        // Reads the preferences on every call instead of keeping the key in memory as Conceal's
        // key chain does.
        String stored = prefs.getString(KEY, null);
        if (stored != null) {
            byte[] key = Base64.decode(stored, Base64.NO_WRAP);
            if (key.length == config.keyLength) {
                return key;
            }
        }
        byte[] key = new byte[config.keyLength];
        new SecureRandom().nextBytes(key);
        prefs.edit().putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }
}
