package kr.co.evnoto.sttttsapi;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host app's part: its Context answers with the host's package name. */
final class Host {
    private Host() {}

    static Context of(final String packageName) {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public String getPackageName() { return packageName; }
        };
    }

    /** Runs what is posted to the host's main thread: the engines' callbacks and the results. */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
