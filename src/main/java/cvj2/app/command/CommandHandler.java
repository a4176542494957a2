/*
 * Dispatches a command by reflection to the runtime subclass's public no-argument method named
 * "handle_" plus the command name. Unchecked exceptions from the handler are rethrown unchanged,
 * and checked ones are wrapped.
 */
package cvj2.app.command;

import cvj2.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * コマンド処理クラスの基底。<br>
 * コマンド名に対応するサブクラスの public メソッド handle_コマンド名() を実行する。
 */
public abstract class CommandHandler {

	/**
	 * コマンドを実行する。対応するメソッドがなければ何もしない。
	 */
	public void execCmd(Command command) {
		Method m;
		try {
			// getMethod finds only public methods, inherited ones included, so a private handler
			// or one that takes arguments is treated as absent.
			m = getClass().getMethod("handle_" + command.name());
		}
		catch (NoSuchMethodException e) {
			Log.d("handler not found: ", command);
			return;
		}
		try {
			m.invoke(this);
		}
		catch (InvocationTargetException e) {
			// ハンドラ内の例外はそのまま呼び出し元へ
			if (e.getCause() instanceof RuntimeException) { throw (RuntimeException) e.getCause(); }
			if (e.getCause() instanceof Error) { throw (Error) e.getCause(); }
			throw new RuntimeException(e.getCause());
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
