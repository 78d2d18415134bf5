/*
 * Callback contract for speech outcomes; the constants double as handler message codes.
 */
package kr.co.evnoto.sttttsapi;

public interface TTsResult
{
	public static final int	Finished	= 1;
	public static final int Error		= -1;

	public void onFinished();
	public void onError(int ErrorCode, String ErrorStr);
}
