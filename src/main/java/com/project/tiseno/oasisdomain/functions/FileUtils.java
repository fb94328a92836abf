package com.project.tiseno.oasisdomain.functions;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {

    /**
     * Closes the stream, ignoring null and any IOException, so it may be called more than once.
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
