package cvj2.migemo;

/**
 * 日本語migemo機能のためのキーの押下状態を管理。
 *
 */
public class MigemoKeyHandler {

	private static int inputTimeoutMilli = 1500;

	/** 入力済みのキー文字列 */
	private StringBuilder inputStr = new StringBuilder();

	/** 最後に押下したキーのタイマー(system.currentTimeMilli) */
	private long lastInput = 0;
	
	/**
	 * 他処理で（アルファベット）キーが押下されたことを伝える。
	 * 前回の押下からタイムアウト時間を過ぎている場合は、入力済みの文字列を破棄する。
	 * @param c	押下されたキーの文字
	 * @param when	押下時のタイマー value of system.currentTimeMilli
	 */
	public void handleKeyChar(char c, long when)
	{

		// Example with the 1500 ms timeout: last key at 1000, next at 2600 starts a new sequence,
		// while a key at 2500 still appends.
		if (lastInput + inputTimeoutMilli < when) {
			inputStr = new StringBuilder();
		}
		lastInput = when;
		
		inputStr.append(c);
	}

	/** キーシーケンスの状態をリセットする */
	public void cancelKeySequence()
	{
		// Only the timer is reset. The old text stays in getInputStr until the next key replaces
		// it.
		lastInput = 0;
	}
	
	/**
	 * 入力済みのキー文字列を取得する
	 * @return	入力済みのアルファベット順に並んだ文字列
	 */
	public String getInputStr()
	{
		return inputStr.toString();
	}
	
	/**
	 * Static, so the new timeout applies to every handler.
	 */
	public static void setInputTimeoutMilli(int timeout)
	{
		inputTimeoutMilli = timeout;
	}
}
