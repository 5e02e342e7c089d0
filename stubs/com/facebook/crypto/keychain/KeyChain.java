// Stand-in for Conceal's com.facebook.crypto.keychain.KeyChain: supplies the secret key.
package com.facebook.crypto.keychain;

/**
 * Conceal's KeyChain also declares getMacKey, getNewIV and destroyKeys, and its getCipherKey
 * throws KeyChainException; here only the cipher key exists.
 */
public interface KeyChain {

    byte[] getCipherKey();
}
