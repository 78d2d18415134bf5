// Stand-in for the speech SDK net.daum.mf.speech.api, which no registry serves: the synthesizer's
// callbacks, as TTsApi implements them.
package net.daum.mf.speech.api;

public interface TextToSpeechListener {
    void onFinished();
    void onError(int errorCode, String errorMsg);
}
