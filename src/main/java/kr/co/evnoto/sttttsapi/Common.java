/*
 * Static helpers shared by the speech code. getTarget maps the running package name to a TARGET
 * constant, setAudioMode switches the AudioManager mode, and Sleep pauses the calling thread,
 * logging instead of throwing if interrupted. No state is kept, and the instance constructor
 * ignores its argument.
 */
package kr.co.evnoto.sttttsapi;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class Common {
	private static final String TAG	= "Common";

	public static String WALLPAD_PACKAGENAME = "com.artncore.apps.ic_wallpad";
	public static String LOBBY_PACKAGENAME = "kr.co.evnoto.ilp731t";

	public static final class TARGET { public static final int OTHER=-1, WALLPAD=0, LOBBY=1; }
	/**
	 * Exact string match against the two package names; any other name yields OTHER (-1).
	 */
	public static int getTarget(Context context) {
		int ret = TARGET.OTHER;
		String packageName = context.getPackageName();
	    if(packageName.equals(WALLPAD_PACKAGENAME)) { ret = TARGET.WALLPAD; }
	    else if(packageName.equals(LOBBY_PACKAGENAME)) { ret = TARGET.LOBBY; }
	    return ret;
	}

	public static final class AUDIO_PATH { public static final int NORMAL=0, DOOR_TTS=10, DOOR_STT=11; }
	/**
	 * Returns true only when setMode ran without throwing; a null context or any exception gives
	 * false.
	 */
	public static boolean setAudioMode(Context context, int ChangeMode) {
    	Log.i(TAG, "[setAudioMode] ChangeMode : " + ChangeMode);
    	if(context == null) { Log.e(TAG, "[setAudioMode] Param : context is Null !!!"); return false; }

    	try {
			AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
			audioManager.setMode(ChangeMode);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] setAudioMode");
			e.printStackTrace();
		}
		return false;
    }

	public static void Sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] Sleep ");
			e.printStackTrace();
		}
	}

	public Common(Context context) {}
}
