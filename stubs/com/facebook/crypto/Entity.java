// Stand-in for Conceal's com.facebook.crypto.Entity: names what is encrypted; its bytes are bound to
// the cipher text as associated data, so a file only decrypts under the entity it was written with.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {

    private final byte[] bytes;

    public Entity(String name) {
        this.bytes = name.getBytes(StandardCharsets.UTF_8);
    }

    public static Entity create(String name) {
        return new Entity(name);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
