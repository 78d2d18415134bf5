/*
 * Caller callbacks; the constants are the handler's Message.what codes for them.
 */
package kr.co.evnoto.sttttsapi;

public interface SttResult {
  int Ready = 0;
  int Success = 1;
  int Error = -1;
  void onReady(); // recording start
  void onSuccess(String result); // success text
  void onError(int errorCode, String errorMsg);
}
