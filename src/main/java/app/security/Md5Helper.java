package app.security;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

// Helper class for MD5 hashing, Base64 encoding and salt generation
public class Md5Helper {

    // Generate a random salt
    // Returns a random number from 0 to 899
    private int randomSalt() {
        return new Random().nextInt(900);
    }


    // Generates a random salt and hashes it with a fixed prefix; the hash is not kept
    public Md5Helper() {
        // Stored as plain decimal text with no padding, e.g. 7 becomes "7" and 899 becomes "899".
        salt = randomSalt() + "";
        md5("examplevendor" + salt);
    }

    // Annotations for JSON serialization using Gson
    @Expose
    @SerializedName("salt")
    private String salt;

    // Generate hex-encoded MD5 hash of the input string
    public static String md5(String str) {
        try {
            // getInstance() method is called with algorithm MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            // digest() method is called to calculate message digest of the input string returned as an array of byte
            md.update(str.getBytes());
            byte[] messageDigest = md.digest();

            // Convert the message digest into hex value
            StringBuilder hashText = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // %02x pads each byte to two lowercase hex digits and prints negative bytes
                // unsigned, so -1 gives "ff" and the 16-byte MD5 digest gives 32 characters.
                hashText.append(String.format("%02x", messageDigest[i]));
            }
            return hashText.toString();

            // For specifying wrong message digest algorithms
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers receive null, not an empty string, when MD5 is unavailable.
            return null;
        }
    }

    // Encode a string to Base64
    public static String base64Encode(String str) {
        byte[] mainBytes = str.getBytes();
        // DEFAULT keeps padding and line breaks, so the result ends with a newline.
        mainBytes = Base64.encode(mainBytes, Base64.DEFAULT);
        return new String(mainBytes);
    }
}
