// Stand-in for Conceal's com.facebook.crypto.Crypto (its AAR's native libraries do not load here).
// Really encrypts with the JDK's javax.crypto: AES-256 in CTR mode, then HMAC-SHA256 over the
// entity's bytes (associated data), the header and the cipher text (encrypt-then-MAC).
// Stream layout: version byte, 16-byte IV, cipher text, 32-byte tag. The input stream checks the
// tag when it reaches the end and throws an IOException if the data or the entity differ.
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Conceal's Crypto encrypts with AES-GCM through its native library and writes a different header,
 * so data written by one cannot be read by the other; Conceal's byte-array encrypt and decrypt
 * methods are also absent here.
 */
public class Crypto {

    private static final byte VERSION = 1;
    private static final int IV_LENGTH = 16;
    private static final int TAG_LENGTH = 32;

    private final KeyChain keyChain;

    public Crypto(KeyChain keyChain) {
        this.keyChain = keyChain;
    }

    /**
     * Checks only that the JDK offers the two algorithms, whereas Conceal's isAvailable reports
     * whether its native crypto library loaded.
     */
    public boolean isAvailable() {
        try {
            Cipher.getInstance("AES/CTR/NoPadding");
            Mac.getInstance("HmacSHA256");
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public OutputStream getCipherOutputStream(OutputStream out, Entity entity)
            throws IOException, CryptoInitializationException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, iv);
        Mac mac = initMac(entity, iv);
        out.write(VERSION);
        out.write(iv);
        return new EncryptingStream(out, cipher, mac);
    }

    public InputStream getCipherInputStream(InputStream in, Entity entity)
            throws IOException, CryptoInitializationException {
        int version = in.read();
        if (version != VERSION) {
            throw new IOException("Not an encrypted stream");
        }
        byte[] iv = new byte[IV_LENGTH];
        readFully(in, iv);
        Cipher cipher = initCipher(Cipher.DECRYPT_MODE, iv);
        Mac mac = initMac(entity, iv);
        return new DecryptingStream(in, cipher, mac);
    }

    private Cipher initCipher(int mode, byte[] iv) throws CryptoInitializationException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(subKey("enc"), "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }

    private Mac initMac(Entity entity, byte[] iv) throws CryptoInitializationException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(subKey("mac"), "HmacSHA256"));
            byte[] name = entity.getBytes();
            mac.update(new byte[]{(byte) (name.length >>> 24), (byte) (name.length >>> 16),
                    (byte) (name.length >>> 8), (byte) name.length});
            mac.update(name);
            mac.update(VERSION);
            mac.update(iv);
            return mac;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }

    // Separate keys for the cipher and the MAC, both derived from the key chain's key.
    private byte[] subKey(String purpose) throws GeneralSecurityException {
        Mac kdf = Mac.getInstance("HmacSHA256");
        kdf.init(new SecretKeySpec(keyChain.getCipherKey(), "HmacSHA256"));
        return kdf.doFinal(purpose.getBytes(StandardCharsets.UTF_8));
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        int done = 0;
        while (done < b.length) {
            int n = in.read(b, done, b.length - done);
            if (n < 0) {
                throw new IOException("Truncated encrypted stream");
            }
            done += n;
        }
    }

    private static class EncryptingStream extends FilterOutputStream {
        private final Cipher cipher;
        private final Mac mac;
        private boolean closed;

        EncryptingStream(OutputStream out, Cipher cipher, Mac mac) {
            super(out);
            this.cipher = cipher;
            this.mac = mac;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            byte[] encrypted = cipher.update(b, off, len);
            if (encrypted != null && encrypted.length > 0) {
                mac.update(encrypted);
                out.write(encrypted);
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            try {
                byte[] rest = cipher.doFinal();
                if (rest != null && rest.length > 0) {
                    mac.update(rest);
                    out.write(rest);
                }
                out.write(mac.doFinal());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            } finally {
                out.close();
            }
        }
    }

    // Holds back the last TAG_LENGTH bytes read, since they may be the tag.
    private static class DecryptingStream extends InputStream {
        private final InputStream in;
        private final Cipher cipher;
        private final Mac mac;
        private final byte[] buffer = new byte[8192 + TAG_LENGTH];
        private int count;
        private boolean eof;
        private boolean verified;

        DecryptingStream(InputStream in, Cipher cipher, Mac mac) {
            this.in = in;
            this.cipher = cipher;
            this.mac = mac;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n;
            while ((n = read(one, 0, 1)) == 0) {
                // keep reading until a byte or the end
            }
            return n < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            while (!eof && count <= TAG_LENGTH) {
                int n = in.read(buffer, count, buffer.length - count);
                if (n < 0) {
                    eof = true;
                } else {
                    count += n;
                }
            }
            int releasable = count - TAG_LENGTH;
            if (releasable < 0) {
                throw new IOException("Truncated encrypted stream");
            }
            if (releasable == 0) {
                verify();
                return -1;
            }
            int n = Math.min(len, releasable);
            mac.update(buffer, 0, n);
            byte[] plain = cipher.update(buffer, 0, n);
            System.arraycopy(plain, 0, b, off, plain.length);
            System.arraycopy(buffer, n, buffer, 0, count - n);
            count -= n;
            return plain.length;
        }

        private void verify() throws IOException {
            if (verified) {
                return;
            }
            byte[] tag = new byte[TAG_LENGTH];
            System.arraycopy(buffer, 0, tag, 0, TAG_LENGTH);
            if (!MessageDigest.isEqual(tag, mac.doFinal())) {
                throw new IOException("Encrypted data or entity does not match");
            }
            verified = true;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
