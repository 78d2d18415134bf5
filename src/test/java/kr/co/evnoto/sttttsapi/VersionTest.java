/*
 * Checks that Version.getString gives this API's version string, and that Version.LogOut writes
 * exactly three lines under the tag "Version". The lines hold, in brackets and in this order, this
 * API's version, the recognizer manager's version and the speech manager's version.
 */
package kr.co.evnoto.sttttsapi;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.speech.api.SpeechRecognizerManager;
import net.daum.mf.speech.api.TextToSpeechManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    @Test
    public void logOutLogsThisApisVersionAndBothEngines() {
        assertEquals("2016.01.06.01", Version.getString());
        Version.LogOut();
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps every logged line, so filtering by tag isolates LogOut's output.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Version")) { lines.add(item.msg); }
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).contains("[2016.01.06.01]"));
        assertTrue(lines.get(1).contains("[" + SpeechRecognizerManager.getInstance().getVersion() + "]"));
        assertTrue(lines.get(2).contains("[" + TextToSpeechManager.getInstance().getVersion() + "]"));
    }
}
