// Stand-in for the speech SDK net.daum.mf.speech.api, which no registry serves: it hands speech
// on to Android's own android.speech.tts.TextToSpeech. The API key is passed on and not checked.
package net.daum.mf.speech.api;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Locale;

public class TextToSpeechClient {
    private static int utterances;
    private final double speechSpeed;
    private final String speechVoice;
    private final TextToSpeechListener listener;
    private String utteranceId;
    private boolean playing;

    public static class Builder {
        private double speechSpeed = 1.0;
        private String speechVoice;
        private TextToSpeechListener listener;

        public Builder setApiKey(String apiKey) { return this; }

        public Builder setSpeechSpeed(double speechSpeed) { this.speechSpeed = speechSpeed; return this; }

        public Builder setSpeechVoice(String speechVoice) { this.speechVoice = speechVoice; return this; }

        public Builder setListener(TextToSpeechListener listener) { this.listener = listener; return this; }

        public TextToSpeechClient build() { return new TextToSpeechClient(this); }
    }

    private TextToSpeechClient(Builder builder) {
        speechSpeed = builder.speechSpeed;
        speechVoice = builder.speechVoice;
        listener = builder.listener;
    }

    /** Speaks text in place of whatever is speaking; true when the engine took it. */
    public boolean play(String text) {
        TextToSpeech engine = TextToSpeechManager.getInstance().getEngine();
        engine.setSpeechRate((float) speechSpeed);
        engine.setVoice(new Voice(speechVoice, Locale.KOREA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override public void onStart(String id) { }

            @Override public void onDone(String id) {
                if (ends(id)) { listener.onFinished(); }
            }

            @Override public void onError(String id) { onError(id, TextToSpeech.ERROR); }

            @Override public void onError(String id, int errorCode) {
                if (ends(id)) { listener.onError(errorCode(errorCode), "TextToSpeech error " + errorCode); }
            }
        });
        utteranceId = "tts-" + (++utterances);
        Bundle params = new Bundle();
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        playing = engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId) == TextToSpeech.SUCCESS;
        return playing;
    }

    public boolean isPlaying() { return playing; }

    public void stop() {
        playing = false;
        TextToSpeech engine = TextToSpeechManager.getInstance().getEngine();
        if (engine != null) { engine.stop(); }
    }

    /** Only the end of the utterance that is playing counts; the engine may still report a stopped one. */
    private boolean ends(String id) {
        if (!playing || !id.equals(utteranceId)) { return false; }
        playing = false;
        return true;
    }

    /** Android's error codes in the codes of this SDK. */
    static int errorCode(int androidError) {
        switch (androidError) {
            case TextToSpeech.ERROR_NETWORK: return 2;
            case TextToSpeech.ERROR_NETWORK_TIMEOUT: return 3;
            case TextToSpeech.ERROR_SERVICE: return 6;
            case TextToSpeech.ERROR_INVALID_REQUEST: return 9;
            default: return 5;
        }
    }
}
