/*
 * Exposes a fixed version string for this library and logs it alongside the versions reported by
 * the speech recognizer and text-to-speech managers. Used for diagnostics only.
 */
package kr.co.evnoto.sttttsapi;

import android.util.Log;

import net.daum.mf.speech.api.SpeechRecognizerManager;
import net.daum.mf.speech.api.TextToSpeechManager;

public class Version
{
	private static final String	VERSION = "2016.01.06.01";

	public static String getString()
	{
		return VERSION;
	}

	/**
	 * Each manager's version is read through its getInstance call.
	 */
	public static void LogOut()
	{
		Log.i("Version", "<><><><>  SttTTsAPI Version = ["     + VERSION + "] <><><><>");
		Log.i("Version", "<><><><>  DaumStt   Version = ["     + SpeechRecognizerManager.getInstance().getVersion() + "] " + "<><><><>");
		Log.i("Version", "<><><><>  DaumTTs   Version = ["     + TextToSpeechManager.getInstance().getVersion() + "] "     + "<><><><>");	
	}
}
