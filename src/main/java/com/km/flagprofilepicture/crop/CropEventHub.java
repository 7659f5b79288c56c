package com.km.flagprofilepicture.crop;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the listeners of the crop screens that are alive; a listener joins when it is made and
 * leaves when its screen removes it.
 */
public class CropEventHub {

    private static final CropEventHub INSTANCE = new CropEventHub();

    private final Set<CropEventListener> listeners =
            Collections.synchronizedSet(new HashSet<CropEventListener>());

    public static CropEventHub getInstance() {
        return INSTANCE;
    }

    public void removeListener(CropEventListener listener) {
        listeners.remove(listener);
    }

    /** One crop screen's membership of the hub. */
    public static class CropEventListener {
        public CropEventListener() {
            INSTANCE.listeners.add(this);
        }
    }
}
