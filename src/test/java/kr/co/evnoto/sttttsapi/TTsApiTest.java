/*
 * Drives TTsApi on a lobby host against Robolectric's ShadowTextToSpeech and records each
 * TTsResult callback in calls. It reads back the rate and voice the engine last received. The
 * tests cover the default speed and voice, per-call and stored settings, the accepted range, Play
 * while already playing, Stop, Release, and an engine error that does not block the next Play.
 */
package kr.co.evnoto.sttttsapi;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import static kr.co.evnoto.sttttsapi.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TTsApiTest {
    private static final String TEXT = "문이 열렸습니다";
    private final List<String> calls = new ArrayList<>();
    private TTsApi tts;

    @Before
    public void create() {
        tts = new TTsApi(Host.of(Common.LOBBY_PACKAGENAME), new TTsResult() {
            @Override public void onFinished() { calls.add("finished"); }
            @Override public void onError(int errorCode, String errorStr) { calls.add("error " + errorCode + " " + errorStr); }
        });
    }

    /**
     * The TextToSpeech created last, which is the one Play speaks through.
     */
    private static TextToSpeech engine() { return ShadowTextToSpeech.getLastTextToSpeechInstance(); }

    /** The rate in hundredths that the engine speaks at, as TextToSpeech.setSpeechRate stores it. */
    private static int rate() { return ReflectionHelpers.<Bundle>getField(engine(), "mParams").getInt("rate"); }

    /**
     * The name of the voice last set on that engine.
     */
    private static String voice() { return shadowOf(engine()).getCurrentVoice().getName(); }

    @Test
    public void playSpeaksThenFinishes() {
        assertTrue(tts.Play(TEXT));
        assertEquals(TEXT, shadowOf(engine()).getLastSpokenText());
        // With no settings, the speed is 0.8, stored as 80 hundredths, and the voice is
        // WOMAN_READ_CALM.
        assertEquals(80, rate());
        assertEquals("WOMAN_READ_CALM", voice());
        assertTrue(tts.isPlaying());
        // Idling lets the utterance end, which sends onFinished and clears isPlaying.
        idle();
        assertEquals(Arrays.asList("finished"), calls);
        assertFalse(tts.isPlaying());

        assertTrue(tts.Play(TEXT, 1.5, TTsApi.VOICE_TYPE.MAN_DIALOG_BRIGHT));
        // Arguments to Play apply to that call: 1.5 becomes 150.
        assertEquals(150, rate());
        assertEquals("MAN_DIALOG_BRIGHT", voice());
    }

    @Test
    public void storedSettingsAreWhatPlayUses() {
        // Settings stored here are used by a later Play without arguments.
        assertTrue(tts.setSpeechSpeed(2.0));
        assertTrue(tts.setVoiceType(TTsApi.VOICE_TYPE.MAN_READ_CALM));
        assertTrue(tts.Play(TEXT));
        assertEquals(200, rate());
        assertEquals("MAN_READ_CALM", voice());
    }

    @Test
    public void outOfRangeSettingsAreRefusedAndChangeNothing() {
        // Both bounds are inclusive, so 0.5 and 4.0 are accepted, while 0.49, 4.01, NaN and voice
        // type 4 are refused.
        assertTrue(tts.setSpeechSpeed(0.5));
        assertTrue(tts.setSpeechSpeed(4.0));
        assertFalse(tts.setSpeechSpeed(0.49));
        assertFalse(tts.setSpeechSpeed(4.01));
        assertFalse(tts.setSpeechSpeed(Double.NaN));
        assertFalse(tts.setVoiceType(4));
        assertFalse(tts.Play(TEXT, 0.49, TTsApi.VOICE_TYPE.MAN_READ_CALM));
        assertFalse(tts.Play(TEXT, 4.01, TTsApi.VOICE_TYPE.MAN_READ_CALM));
        assertFalse(tts.Play(TEXT, 1.0, 4));
        assertFalse(tts.Play(null));
        // No refused call, including Play(null), reached the engine.
        assertNull(shadowOf(engine()).getLastSpokenText());
        assertTrue(tts.Play(TEXT));
        // The last accepted speed of 4.0 gives 400; the refused calls changed neither speed nor
        // voice.
        assertEquals(400, rate());
        assertEquals("WOMAN_READ_CALM", voice());
    }

    @Test
    public void playWhilePlayingAndStopEndItWithoutACallback() {
        assertTrue(tts.Play(TEXT));
        // Play while playing answers false and also ends the current speech, so only the first
        // text was spoken, and the next Play succeeds.
        assertFalse(tts.Play("다시"));
        assertFalse(tts.isPlaying());
        assertEquals(Arrays.asList(TEXT), shadowOf(engine()).getSpokenTextList());
        assertTrue(tts.Play("다시"));
        tts.Stop();
        assertFalse(tts.isPlaying());
        assertTrue(shadowOf(engine()).isStopped());
        idle();
        // Stopped speech sends no onFinished, even after the engine is idled.
        assertEquals(0, calls.size());
    }

    @Test
    public void releaseStopsAndFinalizesTheEngine() {
        assertTrue(tts.Play(TEXT));
        TextToSpeech released = engine();
        tts.Release();
        assertFalse(tts.isPlaying());
        // Release both stops and shuts down the engine it used.
        assertTrue(shadowOf(released).isStopped());
        assertTrue(shadowOf(released).isShutdown());
    }

    @Test
    public void engineErrorReachesOnErrorAndTheNextPlaySpeaks() {
        assertTrue(tts.Play(TEXT));
        // Uses the utterance id Play passed, so the error is reported for the utterance that is
        // playing.
        String utterance = ShadowTextToSpeech.getLastParams().getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
        shadowOf(engine()).getUtteranceProgressListener().onError(utterance, TextToSpeech.ERROR_NETWORK);
        idle();
        // -6 is TextToSpeech.ERROR_NETWORK, which reaches onError as code 2 with Android's code
        // kept in the message.
        assertEquals(Arrays.asList("error 2 TextToSpeech error -6"), calls);
        assertFalse(tts.isPlaying());
        assertTrue(tts.Play("다시"));
        assertEquals("다시", shadowOf(engine()).getLastSpokenText());
    }
}
