package com.km.cutpaste.util.freecollage.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /** Closes c, if any, ignoring a failure. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
