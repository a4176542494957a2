/*
 * Static helpers for reading whole streams, deep copies through Java serialization, java.beans XML
 * persistence of objects, and rough memory-size estimates used by SizeCountable implementations.
 * The estimates add fixed per-object and per-element overheads to character or element sizes.
 */
package cvj2.util;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;

public class Util {

    /**
     * Every call to iterator returns the same instance, so the Iterable can be traversed only
     * once.
     */
    public static <T> Iterable<T> getIterable(final Iterator<T> iterator) {
        return new Iterable<T>() {

            @Override
            public Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /**
     * Reads until read returns -1; the stream is left open for the caller to close.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buff = new byte[4096];
        while (true) {
            int read = in.read(buff);
            if (read < 0) {
                break;
            }
            out.write(buff, 0, read);
        }

        return out.toByteArray();
    }

    /**
     * The whole object graph must be Serializable; any serialization or class-loading failure
     * surfaces as a RuntimeException wrapping the cause.
     */
    public static Object deepClone(Object o) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(o);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object readXml(File f) throws IOException {
        XMLDecoder dec = null;
        try {
            dec = new XMLDecoder(new FileInputStream(f));
            // Rethrowing makes a problem the decoder reports escape as RuntimeException instead of
            // going only to the default listener; close in finally also closes the file stream.
            dec.setExceptionListener(new ExceptionListener() {

                @Override
                public void exceptionThrown(Exception e) {
                    throw new RuntimeException(e);
                }
            });
            return dec.readObject();
        } finally {
            if (dec != null) {
                dec.close();
            }
        }
    }

    public static void writeXml(File f, Object obj) throws IOException {
        XMLEncoder enc = null;
        try {
            enc = new XMLEncoder(new FileOutputStream(f));
            enc.setExceptionListener(new ExceptionListener() {

                @Override
                public void exceptionThrown(Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // The XML is completed and the file closed only by enc.close in finally, so the file
            // is incomplete until then.
            enc.writeObject(obj);
        } finally {
            if (enc != null) {
                enc.close();
            }
        }
    }

    /**
     * Two bytes per char plus 20 fixed bytes; for example "abc" counts 3*2 + 4 + 16 = 26.
     */
    public static long getObjectBytes(String s) {
        return s.length() * 2 // 2byte * length
                // String本体4byte
                + 4
                // オブジェクト生成の16byte
                + 16;
    }

    /**
     * Adds 4 bytes per element and 4 for the container to each string's estimate; a set of "abc"
     * and "de" gives 2*4 + 4 + 26 + 24 = 62.
     */
    public static long getObjectBytesStringCollection(Collection<String> c) {
        long ret =
        // String配列はオブジェクト数*4 + 4(template) byte
        c.size() * 4 + 4;

        for (String s : c) {
            ret += getObjectBytes(s);
        }
        return ret;
    }

    /**
     * Same container overhead as the string version, with each element supplying its own estimate
     * through getObjectBytes.
     */
    public static <E extends SizeCountable> long getObjectBytes(Collection<E> c) {
        long ret =
        // 配列はオブジェクト数*4 + 4(template) byte
        c.size() * 4 + 4;

        for (SizeCountable s : c) {
            ret += s.getObjectBytes();
        }
        return ret;
    }
}
