/*
 * Drives SttApi on a lobby host, which leaves the audio mode alone, against Robolectric's
 * ShadowSpeechRecognizer. Each SttResult callback is recorded as one string in calls, so both the
 * order and the payload can be compared. The tests cover READY, ING and IDLE status, the average
 * audio level, Stop against Cancel, Release, restarts, empty and failed results, and the 10-second
 * timeout.
 */
package kr.co.evnoto.sttttsapi;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import static kr.co.evnoto.sttttsapi.Host.heard;
import static kr.co.evnoto.sttttsapi.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SttApiTest {
    private final List<String> calls = new ArrayList<>();
    private SttApi stt;

    @Before
    public void create() {
        stt = new SttApi(Host.of(Common.LOBBY_PACKAGENAME), new SttResult() {
            @Override public void onReady() { calls.add("ready"); }
            @Override public void onSuccess(String result) { calls.add("success " + result); }
            @Override public void onError(int errorCode, String errorMsg) { calls.add("error " + errorCode + " " + errorMsg); }
        });
    }

    /**
     * Always the most recently created recognizer, so a test that later restarts or cancels keeps
     * its own reference first.
     */
    private static ShadowSpeechRecognizer engine() { return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()); }

    private void startReady() {
        assertTrue(stt.Start());
        engine().triggerOnReadyForSpeech(new Bundle());
        // onReady reaches SttResult only after the main looper runs.
        idle();
    }

    @Test
    public void dictationDeliversTheFirstCandidate() {
        startReady();
        assertEquals(Arrays.asList("ready"), calls);
        assertEquals(SttApi.STATUS.READY, stt.getStatus());
        engine().triggerOnRmsChanged(2);
        engine().triggerOnRmsChanged(4);
        engine().triggerOnRmsChanged(6);
        // Levels 2, 4 and 6 average to 12 / 3 = 4, so an exact match with zero delta holds.
        assertEquals(4f, stt.getAudioLevelAvg(), 0f);
        engine().triggerOnPartialResults(heard("여보"));
        // A partial result moves the status from READY to ING.
        assertEquals(SttApi.STATUS.ING, stt.getStatus());
        // Of the two candidates, only the first reaches onSuccess.
        engine().triggerOnResults(heard("여보세요", "여보 세요"));
        idle();
        assertEquals(Arrays.asList("ready", "success 여보세요"), calls);
        assertEquals(SttApi.STATUS.IDLE, stt.getStatus());
    }

    @Test
    public void stopStillDeliversThePendingResult() {
        startReady();
        // Stop only ends listening, so a result the engine still sends is delivered.
        stt.Stop();
        engine().triggerOnResults(heard("문 열어"));
        idle();
        assertEquals(Arrays.asList("ready", "success 문 열어"), calls);
    }

    @Test
    public void cancelDropsThePendingResult() {
        startReady();
        // Kept before Cancel, because the cancelled recognizer's late result must be dropped.
        ShadowSpeechRecognizer cancelled = engine();
        stt.Cancel();
        cancelled.triggerOnResults(heard("문 열어"));
        idle();
        assertEquals(Arrays.asList("ready"), calls);
        assertEquals(SttApi.STATUS.IDLE, stt.getStatus());
    }

    @Test
    public void releaseCancelsAndFinalizesTheEngine() {
        startReady();
        ShadowSpeechRecognizer released = engine();
        stt.Release();
        assertTrue(released.isDestroyed());
        // After Release, Start refuses.
        assertFalse(stt.Start());
    }

    @Test
    public void startAnswersFalseUnlessIdle() {
        startReady();
        // Start refuses both while READY and, after a partial result, while ING.
        assertFalse(stt.Start());
        engine().triggerOnPartialResults(heard("여보"));
        assertFalse(stt.Start());
    }

    @Test
    public void aSecondStartBeforeReadyCancelsTheFirstClient() {
        assertTrue(stt.Start());
        ShadowSpeechRecognizer first = engine();
        // A second Start before ready succeeds and destroys the first recognizer, whose late
        // result then yields no callback at all.
        assertTrue(stt.Start());
        assertTrue(first.isDestroyed());
        first.triggerOnResults(heard("문 열어"));
        idle();
        assertEquals(0, calls.size());
    }

    @Test
    public void anEmptyCandidateListSendsNothingYetFreesTheClient() {
        startReady();
        ShadowSpeechRecognizer freed = engine();
        // No candidates: neither success nor error is sent, yet the recognizer is destroyed and
        // Start works again.
        freed.triggerOnResults(heard());
        idle();
        assertEquals(Arrays.asList("ready"), calls);
        assertTrue(freed.isDestroyed());
        assertTrue(stt.Start());
    }

    @Test
    public void engineErrorsReachOnErrorAndStartWorksAgain() {
        assertTrue(stt.Start());
        engine().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertTrue(stt.Start());
        engine().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idle();
        // The message keeps Android's own code (ERROR_NO_MATCH is 7, ERROR_NETWORK is 2), while
        // errorCode carries the mapped 4 and 2.
        assertEquals(Arrays.asList("error 4 SpeechRecognizer error 7", "error 2 SpeechRecognizer error 2"), calls);
        assertTrue(stt.Start());
    }

    @Test
    public void noResultWithinTenSecondsIsError99() {
        assertTrue(stt.Start());
        // The fake clock moves 9 s without an error; the next 1 s reaches the 10 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("error 99 no result within 10 s"), calls);
        assertTrue(stt.Start());
    }
}
