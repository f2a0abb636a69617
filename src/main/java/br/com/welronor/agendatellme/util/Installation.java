package br.com.welronor.agendatellme.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made on the first call and kept in an internal file, so it stays the same until the
 * app is reinstalled or its data is cleared.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                out.write(UUID.randomUUID().toString().getBytes());
                out.close();
            }
            FileInputStream in = new FileInputStream(installation);
            String id = new String(IOUtils.readBytes(in));
            in.close();
            return id;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
