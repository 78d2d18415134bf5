// Stand-in for the speech SDK net.daum.mf.speech.api, which no registry serves: the recognizer's
// callbacks, as SttApi implements them.
package net.daum.mf.speech.api;

import android.os.Bundle;

public interface SpeechRecognizeListener {
    void onReady();
    void onBeginningOfSpeech();
    void onEndOfSpeech();
    void onError(int errorCode, String errorMsg);
    void onPartialResult(String text);
    /** results holds "recognition_results" (ArrayList<String>) and "confidence_values" (ArrayList<Integer>). */
    void onResults(Bundle results);
    void onAudioLevel(float audioLevel);
    void onFinished();
}
