/*
 * Checks under Robolectric that only the wallpad and lobby package names get an API key, and that
 * other hosts can neither dictate nor speak, so no engine is ever created for them. A wallpad host
 * switches the AudioManager mode to the door STT path once dictation is ready and to the door TTS
 * path while speaking, and back to NORMAL afterwards. A lobby host keeps whatever mode it already
 * had, and setAudioMode refuses a null Context.
 */
package kr.co.evnoto.sttttsapi;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import static kr.co.evnoto.sttttsapi.Host.heard;
import static kr.co.evnoto.sttttsapi.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * No-op callbacks, because these tests read the audio mode and ignore results.
     */
    private static final SttResult STT_RESULT = new SttResult() {
        @Override public void onReady() { }
        @Override public void onSuccess(String result) { }
        @Override public void onError(int errorCode, String errorMsg) { }
    };
    private static final TTsResult TTS_RESULT = new TTsResult() {
        @Override public void onFinished() { }
        @Override public void onError(int errorCode, String errorStr) { }
    };

    /**
     * Reads the mode last set on the host's AudioManager; the Robolectric shadow keeps whatever
     * setMode stored.
     */
    private static int mode(Context host) { return ((AudioManager) host.getSystemService(Context.AUDIO_SERVICE)).getMode(); }

    /** Runs a dictation to its result and answers the audio modes seen when ready and after. */
    private static int[] dictate(Context host) {
        assertTrue(new SttApi(host, STT_RESULT).Start());
        ShadowSpeechRecognizer engine = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        engine.triggerOnReadyForSpeech(new Bundle());
        // Read after onReadyForSpeech but before any result, so the first element is the mode
        // while listening.
        int ready = mode(host);
        engine.triggerOnResults(heard("네"));
        // Results reach SttApi through the main looper, so this idle lets dictation finish before
        // the second reading.
        idle();
        return new int[] { ready, mode(host) };
    }

    @Test
    public void wallpadAndLobbyGetAKeyAndOtherHostsNone() {
        assertTrue(new ApiKey(Host.of(Common.WALLPAD_PACKAGENAME)).Exist());
        assertTrue(new ApiKey(Host.of(Common.LOBBY_PACKAGENAME)).Exist());
        Context other = Host.of("com.example.host");
        assertFalse(new ApiKey(other).Exist());
        assertFalse(new SttApi(other, STT_RESULT).Start());
        assertFalse(new TTsApi(other, TTS_RESULT).Play("문이 열렸습니다"));
        // Both are null, which shows the refused Start and Play never created a recognizer or a
        // TextToSpeech.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void wallpadDictationSetsDoorSttWhenReadyAndNormalAfter() {
        assertArrayEquals(new int[] { Common.AUDIO_PATH.DOOR_STT, Common.AUDIO_PATH.NORMAL }, dictate(Host.of(Common.WALLPAD_PACKAGENAME)));
    }

    @Test
    public void wallpadSpeechSetsDoorTtsToPlayAndNormalOnFinishOrStop() {
        Context host = Host.of(Common.WALLPAD_PACKAGENAME);
        TTsApi tts = new TTsApi(host, TTS_RESULT);
        assertTrue(tts.Play("문이 열렸습니다"));
        assertEquals(Common.AUDIO_PATH.DOOR_TTS, mode(host));
        // Idling lets the shadow engine finish the utterance, and finishing restores NORMAL.
        idle();
        assertEquals(Common.AUDIO_PATH.NORMAL, mode(host));
        assertTrue(tts.Play("문이 닫혔습니다"));
        assertEquals(Common.AUDIO_PATH.DOOR_TTS, mode(host));
        // Stop restores NORMAL at once, without waiting for the engine to report an end.
        tts.Stop();
        assertEquals(Common.AUDIO_PATH.NORMAL, mode(host));
    }

    @Test
    public void lobbyLeavesTheAudioModeAlone() {
        Context host = Host.of(Common.LOBBY_PACKAGENAME);
        // Starts from a distinctive mode, so any switch made by dictation or speech would show in
        // one of the four readings.
        assertTrue(Common.setAudioMode(host, AudioManager.MODE_IN_COMMUNICATION));
        int[] dictation = dictate(host);
        assertTrue(new TTsApi(host, TTS_RESULT).Play("문이 열렸습니다"));
        int playing = mode(host);
        idle();
        int kept = AudioManager.MODE_IN_COMMUNICATION;
        // Readings in order: ready, after the result, while speaking, after speaking.
        assertArrayEquals(new int[] { kept, kept, kept, kept }, new int[] { dictation[0], dictation[1], playing, mode(host) });
    }

    @Test
    public void setAudioModeAnswersFalseOnANullContext() {
        assertFalse(Common.setAudioMode(null, Common.AUDIO_PATH.NORMAL));
    }
}
