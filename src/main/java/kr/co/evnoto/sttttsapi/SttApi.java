/*
 * Wraps a speech recognizer client into a dictation API that runs one session at a time. The
 * constructor resolves the key and target, initializes the recognizer library through the inner
 * listener, and creates a handler that forwards Ready, Success and Error messages to the caller's
 * SttResult. Start builds a fresh client and begins recording. The library then drives the
 * listener, which updates mStatus, accumulates audio levels and posts messages to the handler.
 * Stop, Cancel and the listener's cleanup on error, finish or results set status back to IDLE and,
 * on the wallpad target, restore normal audio mode.
 */
package kr.co.evnoto.sttttsapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import net.daum.mf.speech.api.SpeechRecognizeListener;
import net.daum.mf.speech.api.SpeechRecognizerClient;
import net.daum.mf.speech.api.SpeechRecognizerManager;

@SuppressLint("HandlerLeak")
public class SttApi {
    private String TAG = "SttApi";

    private Context mContext = null;
    public Context getContext() { return mContext; }

    /**
     * TARGET value from Common.getTarget; stays -1 (OTHER) when no key exists, so audio mode
     * switching never happens then.
     */
    private int mTarget = -1;
    /**
     * Caller's callback; when the constructor gets a null result it returns before creating the
     * handler.
     */
    private SttResult Result = null;
    private ApiKey mApiKey = null;

    /**
     * Running sum and count of levels reported by onAudioLevel since the last Start; the count is
     * a float, so the average is float division.
     */
    private float mAudioLevelSum = 0, mAudioLevelCount = 0;
    /**
     * With no levels yet, both values are 0 and this returns NaN rather than throwing.
     */
    public float getAudioLevelAvg() { return mAudioLevelSum / mAudioLevelCount; }
    public float getAudioLevelCount() { return mAudioLevelCount; }

    public static final class STATUS {
        public static final int IDLE = 0, READY = 1, ING = 2;
        public static String ToDebugString(int status) {
            String retStr = null;
            if(status == IDLE) { retStr = "IDLE"; }
            else if(status == READY) { retStr = "READY"; }
            else if(status == ING) { retStr = "ING"; }
            else { retStr = "UnDefined"; }
            return retStr;
        }
    };
    /**
     * IDLE until onReady sets READY; the first non-null partial result sets ING; cleanup, Stop and
     * Cancel set IDLE again. Start is refused unless the status is IDLE.
     */
    private int mStatus = STATUS.IDLE;
    public int getStatus() { return this.mStatus; }
    private void setStatus(int set) { this.mStatus = set; }

    /**
     * Replaced on each Start and set to null by ClientCancelRecordingNnull, which is why onResults
     * checks it for null.
     */
    private SpeechRecognizerClient mClient = null;
    private SpeechRecognizeListenerClass mSpeechRecognizeListenerClass = null;
    private Handler mCallBackHandler;

    /**
     * Constructing it initializes the recognizer library once per SttApi, and Release finalizes
     * it, so the two bracket the library's use.
     */
    private class SpeechRecognizeListenerClass implements SpeechRecognizeListener {
        private SpeechRecognizeListenerClass(Context context) {
            Log.d(TAG, "[SpeechRecognizeListenerClass] - Create");
            try { SpeechRecognizerManager.getInstance().initializeLibrary(context); }
            catch (Exception e) { Log.e(TAG, "[Exception Error] SpeechRecognizeListenerClass - Create"); e.printStackTrace(); }
        }

        public void Release() {
            Log.d(TAG, "[SpeechRecognizeListenerClass] - Release");
            try { SpeechRecognizerManager.getInstance().finalizeLibrary(); }
            catch (Exception e) { Log.e(TAG, "[Exception Error] SpeechRecognizeListenerClass - Release"); e.printStackTrace(); }
        }

        @Override
        public void onAudioLevel(float v) {
            // Each level reported during recording feeds the running average that is logged with
            // the result.
            SttApi.this.AddSttVol(v);
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.d(TAG, "[onError]");
            Log.e(TAG, "[onResult] - RESULT_ERROR");
            Log.e(TAG, "             errorCode   : " + errorCode);
            Log.e(TAG, "             errorMsg    : " + errorMsg);
            Log.e(TAG, "             ErrorString : " + getErrorString(errorCode));

            // Cleanup runs before the error is posted, so by the time the caller's onError runs,
            // status is already IDLE and a new Start passes its check.
            ClientCancelRecordingNnull();

            // errorCode travels in arg1 and the message text in obj; the handler unpacks them into
            // SttResult.onError.
            Message msg = new Message();
            msg.what = SttResult.Error;
            msg.arg1 = errorCode;
            msg.obj = errorMsg;
            SttApi.this.mCallBackHandler.sendMessage(msg);
        }

        @Override
        public void onFinished() {
            Log.d(TAG, "[onFinished]");
            ClientCancelRecordingNnull();
        }

        @Override
        public void onPartialResult(String text) {
            if(text == null) { Log.d(TAG, "[onPartialResult] text : null...."); }
            else {
                // Any non-null partial text, even an empty one, marks recognition as in progress.
                if(SttApi.this.getStatus() != STATUS.ING) { SttApi.this.setStatus(STATUS.ING); }

                if (text.length() > 0) { Log.d(TAG, "[onPartialResult] text : " + text); }
                else { Log.d(TAG, "[onPartialResult] text : length 0"); }
            }
        }

        @Override
        public void onReady() {
            Log.d(TAG, "[onReady]");
            // Status moves to READY before the caller is notified. On the wallpad target, the
            // audio mode then switches to DOOR_STT, and every end path switches it back to NORMAL.
            SttApi.this.setStatus(STATUS.READY);
            SttApi.this.mCallBackHandler.sendEmptyMessage(SttResult.Ready);
            if(SttApi.this.mTarget == Common.TARGET.WALLPAD) { Common.setAudioMode(SttApi.this.getContext(), Common.AUDIO_PATH.DOOR_STT); }
        }

        @Override
        public void onResults(Bundle results) {
            Log.d(TAG, "[onResults] Start");
            // A null client means the session was already cancelled or cleaned up, so late results
            // are dropped without running cleanup a second time.
            if (mClient == null) { Log.d(TAG, "[onResults] mClient is null !!!"); return; }

            if (results == null) { Log.e(TAG, "[onResults] results is null !!!"); return; }

            StringBuilder builder = new StringBuilder();
            // texts and confs are parallel lists whose entry i describes the same candidate. For
            // example, texts ["open door", "open the door"] with confs [90, 40] log "open door
            // (90)" and "open the door (40)" on separate lines.
            ArrayList<String> texts = results.getStringArrayList("recognition_results");
            ArrayList<Integer> confs = results.getIntegerArrayList("confidence_values");
            for (int i = 0; i < texts.size(); i++) {
                builder.append(texts.get(i)).append(" (").append(confs.get(i).intValue()).append(")").append("\n");
            }

            Log.i(TAG, "[onResults] builder");
            Log.i(TAG, "[onResults] " + builder.toString());

            // Only the first candidate is sent as Success. An empty list sends nothing, so the
            // caller gets neither onSuccess nor onError, though cleanup still runs below.
            if (texts.size() > 0) {
                String result = texts.get(0);
                Log.d(TAG, "[onResult] - RESULT_OK");
                Log.d(TAG, "             result : " + result);
                Log.d(TAG, "             AudioLevelAvg : " + getAudioLevelAvg() + ", Count : " + getAudioLevelCount());
                Message msg = new Message();
                msg.what = SttResult.Success;
                msg.obj = result;
                SttApi.this.mCallBackHandler.sendMessage(msg);
            }
            ClientCancelRecordingNnull();
        }
    }

    /**
     * Maps the library's numeric error codes to log text. Codes not listed, such as 3, fall to the
     * default, which embeds the number.
     */
    private String getErrorString(int errorCode) {
        String ErrorStr = null;
        switch(errorCode) {
            case 0:
                ErrorStr = "apikey 인증 과정 중 내부 문제가 발생한 경우"; break;
            case 1:
                ErrorStr = "음성입력이 불가능하거나 마이크 접근이 허용되지 않았을 경우"; break;
            case 2:
                ErrorStr = "네트워크 오류가 발생한 경우"; break;
            case 4:
                ErrorStr = "인식된 결과 목록이 없는 경우"; break;
            case 6:
                ErrorStr = "서버에서 오류가 발생한 경우"; break;
            case 5:
                ErrorStr = "클라이언트 내부 로직에서 오류가 발생한 경우"; break;
            case 7:
                ErrorStr = "서버에서 타임아웃이 발생한 경우"; break;
            case 8:
                ErrorStr = "apikey 인증이 실패한 경우"; break;
            case 11:
                ErrorStr = "제공하지 않는 서비스 타입이 지정됐을 경우"; break;
            case 13:
                ErrorStr = "요청 허용 횟수 초과"; break;
            case 12:
                ErrorStr = "입력된 사용자 사전에 내용이 없는 경우"; break;
            case 30:
                ErrorStr = "전체 인식 시간에 대한 default timeout."; break;
            case 99:
                ErrorStr = "전체 소요시간에 대한 타임아웃이 발생한 경우"; break;
            default:
                ErrorStr = "정의되지않은 에러 (errorCode:" + errorCode + ")"; break;
        }
        return ErrorStr;
    }

    /**
     * Each failed check returns early. A null context leaves everything unset, and a null result
     * keeps only the context. A missing key leaves no listener or handler and makes Start return
     * false.
     */
    public SttApi(Context context, SttResult result) {
        Log.i(TAG, "[Create] !!!");
        if(context == null) { Log.w(TAG, "[Create] 1. Input Param Check : 'context' is null"); return; }
        this.mContext = context;
        if(result == null) { Log.w(TAG, "[Create] 1. Input Param Check : 'result' is null"); return; }
        this.Result = result;
        Log.d(TAG, "[Create] 1. Input Param Check : OK");

        this.mApiKey = new ApiKey(context);
        if(mApiKey.Exist() == true) {
            Log.d(TAG, "[Create] 2. APIKEY initialize : Exist true");

            this.mTarget = Common.getTarget(context);

            this.mSpeechRecognizeListenerClass = new SpeechRecognizeListenerClass(context);
            Log.d(TAG, "[Create] 3. Make mSpeechRecognizeListenerClass : OK");

            this.setStatus(STATUS.IDLE);

            // A Handler built without a Looper argument binds to the constructing thread's Looper,
            // so SttResult callbacks run on that thread, and that thread must have a Looper.
            // Exceptions from each callback are caught and logged, so a failing callback does not
            // break message handling.
            mCallBackHandler = new Handler() {
                @SuppressLint("HandlerLeak")
                public void handleMessage(Message msg) {
                    if(msg.what == SttResult.Ready) {
                        if(SttApi.this.Result != null) {
                            try { SttApi.this.Result.onReady(); }
                            catch (Exception e) { Log.e(SttApi.this.TAG, "[Exception Error] Result.onReady()"); e.printStackTrace(); }
                        }
                    } else if(msg.what == SttResult.Success) {
                        if(SttApi.this.Result != null) {
                            try { SttApi.this.Result.onSuccess((String)msg.obj); }
                            catch (Exception e) { Log.e(SttApi.this.TAG, "[Exception Error] Result.onSuccess()"); e.printStackTrace(); }
                        }
                    } else if(msg.what == SttResult.Error) {
                        if(SttApi.this.Result != null) {
                            try { SttApi.this.Result.onError(msg.arg1, (String)msg.obj); }
                            catch (Exception e) { Log.e(SttApi.this.TAG, "[Exception Error] Result.onError()"); e.printStackTrace(); }
                        }
                    }
                }
            };

        } else {
            Log.w(TAG, "[Create] 2. APIKEY initialize : Exist Fail ...");
        }
    }

    /**
     * Cancels any session, then finalizes the library; the listener is null when the constructor
     * returned early, hence the check.
     */
    public void Release() {
        Cancel();
        if(this.mSpeechRecognizeListenerClass != null) { this.mSpeechRecognizeListenerClass.Release(); }
    }

    /**
     * Returns true once recording is requested, not when it is ready; readiness arrives later
     * through onReady. Status is not changed here, so until onReady a second Start also passes the
     * IDLE check and replaces the client.
     */
    public boolean Start() {
        Log.d(TAG, "Start()");
        int Status = this.getStatus();
        if(Status != STATUS.IDLE) {
            Log.w(TAG, "[Start] The Status is not IDLE. !!! (Status : " + STATUS.ToDebugString(Status) + ")");
            return false;
        }

        if(this.mApiKey.Exist() == false) {
            Log.e(TAG, "[Start] Exist Fail !!! (The package does not support)");
            return false;
        }

        // Levels are reset per session, so the average covers only this recording.
        this.InitAudioLevel();

        String serviceType = "DICTATION";
        try {
            // A new client is built on every Start, and one left from an earlier Start is cancelled
            // first. Any exception here or in the next block returns false and leaves status unchanged.
            SpeechRecognizerClient.Builder builder = new SpeechRecognizerClient.Builder().setApiKey(this.mApiKey.getApiKey()).setServiceType(serviceType);
            builder.setGlobalTimeOut(10);
            if(this.mClient != null) { this.mClient.cancelRecording(); }
            this.mClient = builder.build();
            this.mClient.setSpeechRecognizeListener(this.mSpeechRecognizeListenerClass);
        } catch (Exception e) { Log.e(TAG, "[Exception Error] Start - SpeechRecognizerClient.Builder"); e.printStackTrace(); return false; }

        try {
            this.mClient.cancelRecording();
            this.mClient.startRecording(true);
        } catch (Exception e) { Log.e(TAG, "[Exception Error] Start - cancelRecording & startRecording"); e.printStackTrace(); return false; }

        return true;
    }

    /**
     * Unlike the listener cleanup, this keeps mClient, so onResults, which needs a non-null
     * client, can still deliver a result afterwards.
     */
    public void Stop() {
        Log.d(TAG, "Stop()");
        try {
            if(mClient != null) {
                this.mClient.stopRecording();
                this.setStatus(STATUS.IDLE);
            }
        } catch (Exception e) { Log.e(TAG, "[Exception Error] Stop"); e.printStackTrace(); }
        // Audio mode is restored even when there is no client or stopping threw.
        if(this.mTarget == Common.TARGET.WALLPAD) { Common.setAudioMode(SttApi.this.getContext(), Common.AUDIO_PATH.NORMAL); }
    }

    /**
     * Like Stop, but it discards the recording with cancelRecording; mClient is likewise kept.
     */
    public void Cancel() {
        Log.d(TAG, "Cancel()");
        try {
            if(mClient != null) {
                this.mClient.cancelRecording();
                this.setStatus(STATUS.IDLE);
            }
        } catch (Exception e) { Log.e(TAG, "[Exception Error] Cancel"); e.printStackTrace(); }
        if(this.mTarget == Common.TARGET.WALLPAD) { Common.setAudioMode(SttApi.this.getContext(), Common.AUDIO_PATH.NORMAL); }
    }

    private void InitAudioLevel() {
        mAudioLevelSum = 0;
        mAudioLevelCount = 0;
    }

    private void AddSttVol(float v) {
        mAudioLevelSum += v;
        mAudioLevelCount++;
    }

    /**
     * End-of-session cleanup run from the listener. It cancels and drops the client so that later
     * onResults calls see null and return. It sets IDLE even when there was no client, unless
     * cancelRecording throws, and it restores normal audio on the wallpad target.
     */
    private void ClientCancelRecordingNnull() {
        try {
            if(mClient != null) {
                mClient.cancelRecording();
                mClient = null;
            }
            this.setStatus(STATUS.IDLE);
        } catch (Exception e) { Log.e(TAG, "[Exception Error] ClientCancelRecordingNnull"); e.printStackTrace();	}
        if(this.mTarget == Common.TARGET.WALLPAD) { Common.setAudioMode(SttApi.this.getContext(), Common.AUDIO_PATH.NORMAL); }
    }
}
