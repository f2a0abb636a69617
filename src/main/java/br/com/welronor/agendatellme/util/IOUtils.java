/*
 * Reads an InputStream to its end and returns all of its bytes as one array, using a 1024-byte
 * buffer unless a size is given.
 */
package br.com.welronor.agendatellme.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    public static byte[] readBytes(InputStream in) throws IOException {
        return readBytes(in, 1024);
    }

    public static byte[] readBytes(InputStream in, int bufferSize) throws IOException {
        // A null stream gives an empty array. Otherwise the stream is read chunk by chunk until
        // read returns -1, and it is left open for the caller to close.
        if (in == null) {
            return new byte[0];
        }

        byte[] buffer = new byte[bufferSize];

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }

        byte[] retval = out.toByteArray();

        out.close();

        return retval;
    }

}
