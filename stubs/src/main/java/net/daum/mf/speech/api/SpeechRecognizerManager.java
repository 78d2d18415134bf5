// Stand-in for the speech SDK net.daum.mf.speech.api, which no registry serves: it keeps the
// Context on which SpeechRecognizerClient creates Android's own android.speech.SpeechRecognizer.
package net.daum.mf.speech.api;

import android.content.Context;

public final class SpeechRecognizerManager {
    private static final SpeechRecognizerManager INSTANCE = new SpeechRecognizerManager();
    private Context context;

    private SpeechRecognizerManager() {}

    public static SpeechRecognizerManager getInstance() { return INSTANCE; }

    public void initializeLibrary(Context context) { this.context = context; }

    public void finalizeLibrary() { context = null; }

    public String getVersion() { return "stand-in 1.0 (android.speech.SpeechRecognizer)"; }

    Context getContext() { return context; }
}
