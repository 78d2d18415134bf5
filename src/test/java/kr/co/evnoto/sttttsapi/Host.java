package kr.co.evnoto.sttttsapi;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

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

    /** What the recognizer heard: the candidates, each with a confidence score. */
    static Bundle heard(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        bundle.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[texts.length]);
        return bundle;
    }

    /** Runs what is posted to the host's main thread: the engines' callbacks and the results. */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
