package com.obrevo.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into Base64 text (RFC 4648, no line breaks) of their Java
 * serialization, and back.
 */
public final class Base64 {

    /**
     * Static helpers only, so no instances.
     */
    private Base64() {
    }

    /**
     * @param object the object to serialize
     * @return the Base64 of the object's serialization
     */
    public static String encodeObject(Serializable object) {
        // The bytes are read only after the try block has closed the object stream, which flushes
        // its last buffered data; reading them inside the block could give a cut-off
        // serialization.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            // A field holding an object that is not serializable also ends up here, as
            // NotSerializableException is an IOException.
            throw new IllegalArgumentException("The object cannot be serialized", e);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * @param encoded the Base64 of an object's serialization
     * @return the object read back
     */
    public static Object decodeToObject(String encoded) {
        // The MIME decoder ignores line breaks and other characters outside the alphabet, so
        // wrapped Base64 reads back as well as the unbroken text encodeObject gives.
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(encoded);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("The text does not hold a serialized object", e);
        }
    }
}
