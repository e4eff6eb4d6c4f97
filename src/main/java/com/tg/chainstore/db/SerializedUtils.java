package com.tg.chainstore.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializedUtils {

    /**
     * Returns null if writing fails, for example when the object graph holds a non-serializable
     * member.
     */
    public static byte[] getSerializedObject(Serializable serializeObject) {
        // Create an output stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            // Create an output object stream
            out = new ObjectOutputStream(baos);

            // Write the message object to the output stream
            out.writeObject(serializeObject);

        } catch (IOException e) {
            return null;
        }
        finally {
            // Close the output streams
            if (out != null)
                try {
                    // The stream is closed before the bytes are read so buffered object data is
                    // flushed into baos.
                    out.close();
                } catch (IOException e) {
                }
        }
        // Create a byte array based on the serialized message object
        return baos.toByteArray();
    }

    /**
     * Returns null when the bytes cannot be read back or the class is not found, since every
     * exception is swallowed.
     */
    public static Object readSerializedObject(byte[] serializedMessageObject)  {
        // Create an input stream with the message object content
        ByteArrayInputStream bais = new ByteArrayInputStream(serializedMessageObject);
        ObjectInputStream in = null;
        Object deserializeObject = null;
        try {
            // Create an inputstream
            in = new ObjectInputStream(bais);
            deserializeObject = in.readObject();
        } catch (Exception e) {

        } finally {
            // If the ObjectInputStream constructor threw, in is still null and the resulting
            // exception is swallowed by the Throwable catch.
            try {
                in.close();
            } catch (Throwable e) {
            }
        }
        return deserializeObject;
    }
}
