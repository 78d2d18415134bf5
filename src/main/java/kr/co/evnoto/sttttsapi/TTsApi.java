/*
 * Wraps a Daum text-to-speech client so callers can speak a string with a chosen speed and voice
 * and learn the outcome through a TTsResult. The constructor checks its inputs and the API key,
 * initializes the speech library and creates a Handler on the calling thread. Play validates the
 * inputs, builds a fresh client per utterance and starts it. The library's listener callbacks stop
 * playback, drop the client and post a message so that TTsResult runs on the Handler's thread. On
 * the WALLPAD target, the audio mode is switched before playback and restored by Stop.
 */
package kr.co.evnoto.sttttsapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import net.daum.mf.speech.api.TextToSpeechClient;
import net.daum.mf.speech.api.TextToSpeechListener;
import net.daum.mf.speech.api.TextToSpeechManager;

@SuppressLint("HandlerLeak")
public class TTsApi
{
	private TTsResult	Result	= null;

	public Context		getContext()	{	return mContext;	}
	private Context		mContext		= null;

	private String		TAG				= "TTsAPI";

	private int    		mTarget			= -1;
	private ApiKey 		mApiKey			= null;

	private double		mSpeechSpeed	= 0.8;
	private int			mVoiceType		= TTsApi.VOICE_TYPE.WOMAN_READ_CALM;

	private TextToSpeechClient			mTTsClient = null;
	private TextToSpeechListenerClass	mTextToSpeechListenerClass = null;
	private Handler 					mCallBackHandler = null;

	public static final class VOICE_TYPE
	{
		public  static final int		MAN_READ_CALM		= 0;
		public  static final int		WOMAN_READ_CALM		= 1;
		public  static final int		MAN_DIALOG_BRIGHT	= 2;
		public  static final int		WOMAN_DIALOG_BRIGHT	= 3;

		/**
		 * Returns null for any value outside 0 to 3, so Play runs Check before using this name as
		 * the client's voice.
		 */
		public static String ToString(int Type)
		{
			String retStr = null;

			if      ( Type == MAN_READ_CALM     ) retStr = "MAN_READ_CALM";
			else if ( Type == WOMAN_READ_CALM   ) retStr = "WOMAN_READ_CALM";
			else if ( Type == MAN_DIALOG_BRIGHT ) retStr = "MAN_DIALOG_BRIGHT";
			else if ( Type == WOMAN_DIALOG_BRIGHT ) retStr = "WOMAN_DIALOG_BRIGHT";

			return retStr;
		}

		public static boolean Check(int Type)
		{
				 if ( Type == MAN_READ_CALM ) 		return true;
			else if ( Type == WOMAN_READ_CALM ) 	return true;
			else if ( Type == MAN_DIALOG_BRIGHT ) 	return true;
			else if ( Type == WOMAN_DIALOG_BRIGHT ) return true;
			else return false;
		}
	}

	/**
	 * Bound to the speech library's lifetime: constructing it initializes the library and Release
	 * finalizes it.
	 */
	private class TextToSpeechListenerClass implements TextToSpeechListener
	{
		private TextToSpeechListenerClass(Context context)
		{
			Log.d(TAG, "[TextToSpeechListenerClass] - Create");
			try
			{
				TextToSpeechManager.getInstance().initializeLibrary(context);			
			}
			catch(Exception e)
			{
				Log.e(TAG, "[Exception Error] TextToSpeechListenerClass - Create");
				e.printStackTrace();
			}
		}

		public void Release()
		{
			Log.d(TAG, "[TextToSpeechListenerClass] - Release");
			try
			{
				TextToSpeechManager.getInstance().finalizeLibrary();
			}
			catch(Exception e)
			{
				Log.e(TAG, "[Exception Error] TextToSpeechListenerClass - Release");
				e.printStackTrace();			
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg)
		{
			Log.d(TAG, "[onError]");	
			Log.e(TAG, "[onResult] - RESULT_ERROR");
			Log.e(TAG, "             errorCode   : " + errorCode);
			Log.e(TAG, "             errorMsg    : " + errorMsg);
			Log.e(TAG, "             ErrorString : " + getErrorString(errorCode));			
			// The client is stopped and then dropped, so that isPlaying reports false and the next
			// Play builds a new client.
			Stop();
			mTTsClient = null;
			// The callback is posted rather than called directly, so TTsResult runs on the thread
			// whose looper created mCallBackHandler.
			Message msg = new Message();				
			msg.what = Result.Error;
			msg.arg1 = errorCode;
			msg.obj = errorMsg;
			mCallBackHandler.sendMessage(msg);
		}

		@Override
		public void onFinished()
		{
			Stop();
			mTTsClient = null;
			mCallBackHandler.sendEmptyMessage(Result.Finished);
		}
	}

	/**
	 * Each early return leaves the listener, handler and target unset, and a null context also
	 * leaves mApiKey unset. Play reads mApiKey, so it relies on construction having run to the
	 * end.
	 */
	public TTsApi(Context context, TTsResult result)
	{
		Log.i(TAG, "[Create] !!!");
		if (context == null) {
			Log.w(TAG, "[Create] 1. Input Param Check : 'context' is null");
			return;
		}
		mContext = context;

		if (result == null) {
			Log.w(TAG, "[Create] 1. Input Param Check : 'result' is null");
			return;
		}
		Result = result;
		Log.d(TAG, "[Create] 1. Input Param Check : OK");

		mApiKey = new ApiKey(context);		
		if (mApiKey.Exist() == false) {
			Log.w(TAG, "[Create] 2. APIKEY initialize : Exist Fail ...");
			return;
		}
		Log.d(TAG, "[Create] 2. APIKEY initialize : Exist true");

		mTarget = Common.getTarget(context);
		mTextToSpeechListenerClass = new TextToSpeechListenerClass(context);
		
		// The no-argument Handler binds to the constructing thread's looper. Exceptions from the
		// caller's callbacks are caught and logged so they do not reach that looper.
		mCallBackHandler = new Handler()
		{
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg)
			{
				if ( msg.what == Result.Finished ) {
					if ( Result != null ) {
						try {
							Result.onFinished();
						} catch(Exception e) {
							Log.e(TAG, "[Exception Error] Result.onFinished()");
							e.printStackTrace();
						}
					}
				}
				else if ( msg.what == Result.Error ) {
					if ( Result != null ) {
						try {
							Result.onError(msg.arg1, (String)msg.obj);
						} catch(Exception e) {
							Log.e(TAG, "[Exception Error] Result.onError()");
							e.printStackTrace();
					}
				}
			}
		}  };
	}

	/**
	 * Stops any speech, then finalizes the library initialized in the constructor.
	 */
	public void Release()
	{
		Stop();
		try {
			if (mTextToSpeechListenerClass != null) {
				mTextToSpeechListenerClass.Release();			
			}
		} catch(Exception e) {
			Log.e(TAG, "[Exception Error] Release");
			e.printStackTrace();
		}
	}

	/**
	 * Reports false when no client exists or when the query throws.
	 */
	public boolean isPlaying()
	{
		boolean bRet = false;

		try {
			if (mTTsClient == null) return bRet;
			bRet = mTTsClient.isPlaying();
		} catch(Exception e) {
			Log.e(TAG, "[Exception Error] isPlaying");
			e.printStackTrace();
		}

		return bRet;
	}

	public void Stop()
	{
		try {
			if (mTTsClient != null) {
				mTTsClient.stop();			
			}
		} catch(Exception e) {
			Log.e(TAG, "[Exception Error] Stop");
			e.printStackTrace();
		}

		// The audio mode is reset even when no client exists, so Stop also serves to restore the
		// normal audio path.
		if ( mTarget == Common.TARGET.WALLPAD ) {
			Common.setAudioMode(getContext(), AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Bounds are inclusive: 0.5 and 4.0 are accepted and 0.4 is rejected. NaN fails both
	 * comparisons, so it is also rejected.
	 */
	public boolean setSpeechSpeed(double SpeechSpeed)
	{
		if ( !((SpeechSpeed >= 0.5d) && (SpeechSpeed <= 4.0d)) ) {
			Log.e(TAG, "[setSpeechSpeed] Input Param : SpeechSpeed Out Of Range !!! Range : 0.5 ~ 4.0 (input:" + SpeechSpeed + ")");
			return false;
		}
		mSpeechSpeed = SpeechSpeed;
		return true;
	}
	
	public double getSpeechSpeed()	{	return mSpeechSpeed;	}

	public boolean setVoiceType(int VoiceType)
	{
		if ( VOICE_TYPE.Check(VoiceType) == false ) {
			Log.e(TAG, "[setVoiceType] Input Param : VoiceType Out Of Range !!! Range : 0 ~ 3 (input:" + VoiceType + ")");
			return false;
		}
		mVoiceType = VoiceType;
		return true;
	}

	public int getVoiceType()	{	return mVoiceType;	}

	public boolean Play(String TTsString)
	{
		return Play(TTsString, mSpeechSpeed, mVoiceType);
	}
 
	public boolean Play(String TTsString, double SpeechSpeed, int VoiceType)
	{		
		boolean bRet = false;

		// This log runs before validation, so an invalid voice type shows here as null.
		Log.d(TAG, "[Play] " + TTsString + ", " + SpeechSpeed + ", " + VOICE_TYPE.ToString(VoiceType));

		if ( TTsString == null ) {
			Log.e(TAG, "[Play] Input Param : TTsString is null");
			return bRet;
		}
		if ( !((SpeechSpeed >= 0.5d) && (SpeechSpeed <= 4.0d)) ) {
			Log.e(TAG, "[Play] Input Param : SpeechSpeed Out Of Range !!! Range : 0.5 ~ 4.0 (input:" + SpeechSpeed + ")");
			return bRet;
		}
		if ( VOICE_TYPE.Check(VoiceType) == false ) {
			Log.e(TAG, "[Play] Input Param : VoiceType Out Of Range !!! Range : 0 ~ 3 (input:" + VoiceType + ")");
			return bRet;
		}

		if ( mApiKey.Exist() == false ) {
			Log.e(TAG,"[Play] Exist Fail !!! (The package does not support)");
			return bRet;
		}

		// A call made while speech is in progress only stops that speech, waits 100 ms and returns
		// false. The new text is not spoken until Play is called again.
		if ( isPlaying() == true ) {
			Stop();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bRet;
		}
		
		// On WALLPAD the audio mode is switched to DOOR_TTS and held for 100 ms before the client
		// is built; Stop puts it back to MODE_NORMAL.
		if ( mTarget == Common.TARGET.WALLPAD ) {
			Common.setAudioMode(getContext(), Common.AUDIO_PATH.DOOR_TTS);
			Common.Sleep(100);
		}

		try {
			// A new client is built on every call, carrying this call's speed and voice, and it
			// reports back through the shared listener.
			mTTsClient = new TextToSpeechClient.Builder()
				.setApiKey(mApiKey.getApiKey())					// 발급받은 아이디
				.setSpeechSpeed(SpeechSpeed)				// 음성합성 속도
				.setSpeechVoice(VOICE_TYPE.ToString(VoiceType))	// 음성합성 음색
				.setListener(mTextToSpeechListenerClass)		// 음성합성 결과 콜백 
				.build();
		} catch(Exception e) {
			Log.e(TAG, "[Exception Error] Play - Make mTTsClient");
			e.printStackTrace();
			return bRet;
		}

		try {
			// The result comes from the client's play call. Completion or failure arrives later
			// through onFinished or onError.
			bRet = mTTsClient.play(TTsString);
		} catch(Exception e) {
			Log.e(TAG, "[Exception Error] Play - play");
			e.printStackTrace();
			return bRet;
		}

		Log.d(TAG, "[Play] mTTsClient.play - bRet = " + bRet);

		return bRet;
	}

	/**
	 * Maps the library's numeric error codes to fixed message text for logging. Any other code
	 * falls back to a generic message that includes the number.
	 */
	private String getErrorString(int errorCode)
	{
		String ErrorStr = null;

		switch ( errorCode ) 
		{
			case 2:	ErrorStr = "네트워크 오류"; break;
			case 3:	ErrorStr = "네트워크 지연"; break;
			case 5:	ErrorStr = "음성합성 클라이언트 내부 오류"; break;
			case 6:	ErrorStr = "음성합성 서버 내부 오류"; break;
			case 7:	ErrorStr ="음성합성 서버 최대 접속시간 초과"; break;
			case 8:	ErrorStr ="음성 합성 인증 실패"; break;
			case 9:	ErrorStr ="음성 합성 텍스트 오류"; break;
			case 10:ErrorStr= "음성 합성 텍스트 허용 길이 초과"; break;
			case 13:ErrorStr ="허용 횟수 초과"; break;
			default:ErrorStr ="정의하지 않은 오류 (errorCode:" + errorCode + ")"; break;
		}

		return ErrorStr;
	}
}
