// Stand-in for the speech SDK net.daum.mf.speech.api, which no registry serves: it hands dictation
// on to Android's own android.speech.SpeechRecognizer. The API key is passed on and not checked.
package net.daum.mf.speech.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class SpeechRecognizerClient {
    private final int globalTimeOut;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut = this::onGlobalTimeOut;
    private SpeechRecognizeListener listener;
    private SpeechRecognizer recognizer;

    public static class Builder {
        private int globalTimeOut;

        public Builder setApiKey(String apiKey) { return this; }

        /**
         * This stub ignores the service type and always asks Android for free-form dictation,
         * unlike the speech SDK, where the service type chooses the kind of recognition.
         */
        public Builder setServiceType(String serviceType) { return this; }

        /** In seconds; 0 sets no global timeout. */
        public Builder setGlobalTimeOut(int seconds) { globalTimeOut = seconds; return this; }

        public SpeechRecognizerClient build() { return new SpeechRecognizerClient(globalTimeOut); }
    }

    private SpeechRecognizerClient(int globalTimeOut) { this.globalTimeOut = globalTimeOut; }

    public void setSpeechRecognizeListener(SpeechRecognizeListener listener) { this.listener = listener; }

    /** Android's recognizer picks its own audio source, so useAudioLevel is not read. */
    public void startRecording(boolean useAudioLevel) {
        SpeechRecognizer started = SpeechRecognizer.createSpeechRecognizer(SpeechRecognizerManager.getInstance().getContext());
        started.setRecognitionListener(new Relay(started));
        recognizer = started;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        started.startListening(intent);
        if (globalTimeOut > 0) { handler.postDelayed(timeOut, globalTimeOut * 1000L); }
    }

    /** Stops listening; the results of what was heard still come. */
    public void stopRecording() {
        if (recognizer != null) { recognizer.stopListening(); }
    }

    /** Cancels and destroys the recognizer; nothing more from it is passed on. */
    public void cancelRecording() {
        handler.removeCallbacks(timeOut);
        if (recognizer == null) { return; }
        recognizer.cancel();
        recognizer.destroy();
        recognizer = null;
    }

    private void onGlobalTimeOut() {
        cancelRecording();
        listener.onError(99, "no result within " + globalTimeOut + " s");
    }

    /** Android's error codes in the codes of this SDK. */
    static int errorCode(int androidError) {
        switch (androidError) {
            case SpeechRecognizer.ERROR_NETWORK: return 2;
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return 1;
            case SpeechRecognizer.ERROR_NO_MATCH: return 4;
            case SpeechRecognizer.ERROR_SERVER: return 6;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return 7;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return 30;
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS: return 13;
            default: return 5;
        }
    }

    private class Relay implements RecognitionListener {
        private final SpeechRecognizer source;

        Relay(SpeechRecognizer source) { this.source = source; }

        private boolean live() { return source == recognizer && listener != null; }

        @Override public void onReadyForSpeech(Bundle params) { if (live()) { listener.onReady(); } }

        @Override public void onBeginningOfSpeech() { if (live()) { listener.onBeginningOfSpeech(); } }

        @Override public void onRmsChanged(float rmsdB) { if (live()) { listener.onAudioLevel(rmsdB); } }

        @Override public void onBufferReceived(byte[] buffer) { }

        @Override public void onEndOfSpeech() { if (live()) { listener.onEndOfSpeech(); } }

        @Override public void onError(int error) {
            if (!live()) { return; }
            handler.removeCallbacks(timeOut);
            listener.onError(errorCode(error), "SpeechRecognizer error " + error);
        }

        @Override public void onPartialResults(Bundle partialResults) {
            ArrayList<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (live()) { listener.onPartialResult(texts == null || texts.isEmpty() ? null : texts.get(0)); }
        }

        @Override public void onResults(Bundle results) {
            if (!live()) { return; }
            handler.removeCallbacks(timeOut);
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null) { texts = new ArrayList<>(); }
            float[] scores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
            ArrayList<Integer> confidences = new ArrayList<>();
            for (int i = 0; i < texts.size(); i++) {
                confidences.add(scores != null && i < scores.length ? Math.round(scores[i] * 100) : 0);
            }
            Bundle passed = new Bundle();
            passed.putStringArrayList("recognition_results", texts);
            passed.putIntegerArrayList("confidence_values", confidences);
            listener.onResults(passed);
            listener.onFinished();
        }

        @Override public void onEvent(int eventType, Bundle params) { }
    }
}
