// Stand-in for the speech SDK net.daum.mf.speech.api, which no registry serves: it holds the one
// android.speech.tts.TextToSpeech, Android's own engine, that TextToSpeechClient speaks through.
package net.daum.mf.speech.api;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public final class TextToSpeechManager {
    private static final TextToSpeechManager INSTANCE = new TextToSpeechManager();
    private TextToSpeech engine;

    private TextToSpeechManager() {}

    public static TextToSpeechManager getInstance() { return INSTANCE; }

    public void initializeLibrary(Context context) {
        finalizeLibrary();
        engine = new TextToSpeech(context, status -> { });
    }

    public void finalizeLibrary() {
        if (engine != null) { engine.shutdown(); engine = null; }
    }

    public String getVersion() { return "stand-in 1.0 (android.speech.tts.TextToSpeech)"; }

    TextToSpeech getEngine() { return engine; }
}
