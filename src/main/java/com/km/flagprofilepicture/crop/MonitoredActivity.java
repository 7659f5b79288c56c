/*
 * Keeps destruction listeners in registration order and calls each after the platform teardown;
 * CropUtils registers one per background job so its progress dialog is dismissed if the screen
 * goes first.
 */
package com.km.flagprofilepicture.crop;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that tells its listeners when it is destroyed.
 */
public class MonitoredActivity extends Activity {

    /** Told when the activity goes. */
    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final List<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        listeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy is iterated so a listener that removes itself during its callback cannot break
        // the loop with a ConcurrentModificationException.
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
