/*
 * Turns SWT key codes and modifier or button state masks into readable names such as
 * "CTRL+SHIFT+Tab". A static table, filled once at class load, names special keys. Codes missing
 * from the table fall back to the character itself or to the LegacyActionTools lookup.
 * getKeyCodeAndStateMaskString splits a combined int into its key and modifier parts and joins the
 * two texts with a plus.
 */
package cvj2.gui.swt.ui.input;

import cvj2.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;

public class KeyCodeUtil {
	/**
	 * Read-only after the static block; a code put twice keeps the later name.
	 */
	private static Map<Integer, String> keyCodeMap = new HashMap<Integer, String>();
	
	private static void init(final int c, final String s) {
		keyCodeMap.put(c, s);
	}

	static {
		init(SWT.DEL, "Delete");
		init(SWT.ESC, "Esc");
		init(SWT.TAB, "Tab");
		init(SWT.BS, "Backspace");
		init(SWT.CR, "Enter");
		// Space is listed so that getKeyCodeString names it instead of returning a blank.
		init(' ', "Space");
		
		init(SWT.SCROLL_LOCK, "Scroll Lock");
		init(SWT.PAUSE, "Pause");
		init(SWT.BREAK, "Break");
		init(SWT.PRINT_SCREEN, "Print Screen");
		init(SWT.CTRL, "Control");
		init(SWT.SHIFT, "Shift");
		init(SWT.ALT, "Alt");
		init(SWT.COMMAND, "Command");
		init(SWT.CAPS_LOCK, "Caps Lock");
		init(SWT.NUM_LOCK, "Num Lock");
		
		init(SWT.KEYPAD_0, "Keypad 0");
		init(SWT.KEYPAD_1, "Keypad 1");
		init(SWT.KEYPAD_2, "Keypad 2");
		init(SWT.KEYPAD_3, "Keypad 3");
		init(SWT.KEYPAD_4, "Keypad 4");
		init(SWT.KEYPAD_5, "Keypad 5");
		init(SWT.KEYPAD_6, "Keypad 6");
		init(SWT.KEYPAD_7, "Keypad 7");
		init(SWT.KEYPAD_8, "Keypad 8");
		init(SWT.KEYPAD_9, "Keypad 9");

		init(SWT.KEYPAD_CR, "Keypad Enter");
		init(SWT.KEYPAD_ADD, "Keypad +");
		init(SWT.KEYPAD_SUBTRACT, "Keypad -");
		init(SWT.KEYPAD_MULTIPLY, "Keypad *");
		init(SWT.KEYPAD_DIVIDE, "Keypad /");
		init(SWT.KEYPAD_DECIMAL, "Keypad .");
		init(SWT.KEYPAD_EQUAL, "Keypad =");
		
		init(SWT.ARROW_UP, "Arrow Up");
		init(SWT.ARROW_DOWN, "Arrow Down");
		init(SWT.ARROW_LEFT, "Arrow Left");
		init(SWT.ARROW_RIGHT, "Arrow Right");
		init(SWT.PAGE_UP, "Page Up");
		init(SWT.PAGE_DOWN, "Page Down");
		init(SWT.HOME, "Home");
		init(SWT.END, "End");
		init(SWT.INSERT, "Insert");
		init(SWT.F1, "F1");
		init(SWT.F2, "F2");
		init(SWT.F3, "F3");
		init(SWT.F4, "F4");
		init(SWT.F5, "F5");
		init(SWT.F6, "F6");
		init(SWT.F7, "F7");
		init(SWT.F8, "F8");
		init(SWT.F9, "F9");
		init(SWT.F10, "F10");
		init(SWT.F11, "F11");
		init(SWT.F12, "F12");
		init(SWT.F13, "F13");
		init(SWT.F14, "F14");
		init(SWT.F15, "F15");
		init(SWT.F16, "F16");
		init(SWT.F17, "F17");
		init(SWT.F18, "F18");
		init(SWT.F19, "F19");
		init(SWT.F20, "F20");
		
		init(SWT.HELP, "Help");
	}
	
	/**
	 * インスタンスを作らせない
	 */
	private KeyCodeUtil() {
	}

	/**
	 * {@link KeyEvent#stateMask}と{@link KeyEvent#keyCode}から文字列を作成する．
	 * 
	 * @param keyCodeAndStateMask {@link KeyEvent}の値
	 * @return {@link KeyEvent#stateMask}と{@link KeyEvent#keyCode}から作られた文字列
	 */
	public static String getKeyCodeAndStateMaskString(final int keyCodeAndStateMask) {
		// SWT.CTRL | 'a' splits into stateMask CTRL and keyCode 'a', which gives "CTRL+a".
		int keyCode = keyCodeAndStateMask & ~SWT.MODIFIER_MASK;
		int stateMask = keyCodeAndStateMask & SWT.MODIFIER_MASK;
		String s = getStateMaskString(stateMask);

		// A bare modifier press such as CTRL alone leaves keyCode 0, so only the modifier text is
		// returned.
		if (keyCode == 0) {
			/*
			 * CTRLだけ等，修飾キーのみ
			 */
			assert s.length() > 0;
			return s;
		}

		if (s.length() != 0) {
			return s + "+" + getKeyCodeString(keyCode);
		} else {
			return getKeyCodeString(keyCode);
		}
	}

	/**
	 * 文字から文字列へ．
	 * 
	 * @param c 文字．
	 * @return 制御文字ならエスケープした文字列，それ以外はその文字からなる文字列
	 */
	public static String escapeChar(final char c) {
		if (Character.isISOControl(c)) {
			switch (c) {
			case '\n':
				return "\\n";
			case '\t':
				return "\\t";
			case '\r':
				return "\\r";
			default:
				return String.format("\\u%02x", (int)c);
			}
		}
		return "" + c;
	}

	/**
	 * 
	 * キーコードから文字列へ．
	 * 
	 * @param keyCode
	 *            SWT.KEYCODE_BIT などが含まれていてもいい．
	 * @return キーコードから文字列へ．入力が
	 *         <ul>
	 *         <li>制御文字/etc な場合，キーコードを英単語にしたものが返される</li>
	 *         <li>その他の文字の場合文字列が返される</li>
	 *         </ul>
	 */
	public static String getKeyCodeString(final int keyCode) {
		// The table is checked first, so a listed code wins over both fallbacks below.
		String s = keyCodeMap.get(keyCode);
		if (s != null) {
			return s;
		}
		// Without KEYCODE_BIT the value is a character. Values above 0xffff are logged, then cut
		// to their low 16 bits by the char cast.
		if ((keyCode & SWT.KEYCODE_BIT) == 0) {
			if (keyCode > 0xffff) {
				Log.wf("invalid keycode_bit? 0x%08x", keyCode);
			}
			return escapeChar((char)keyCode);
		}
		Log.wf("unknown keycode? 0x%08x", keyCode);
		// A null result or one starting with NUL counts as no name, which leaves the empty string.
		s = LegacyActionTools.findKeyString(keyCode);
		if (s != null && s.charAt(0) != '\0') {
			return s;
		}
		return "";
	}

	/**
	 * {@link KeyEvent#stateMask}から文字列を作成する．
	 * 
	 * @param stateMask - {@link KeyEvent}
	 * @return {@link KeyEvent#stateMask}から作成された文字列
	 */
	public static String getStateMaskString(final int stateMask) {
		// Zero gives an empty string, which getKeyCodeAndStateMaskString treats as no prefix.
		if (stateMask == 0) {
			return "";
		}
		// A mask with bits only outside the modifier and button masks is shown as 0x plus eight
		// hex digits instead of names.
		if ((stateMask & (SWT.MODIFIER_MASK)) == 0
				&& (stateMask & SWT.BUTTON_MASK) == 0) {
			assert false;
			return String.format("0x%08x", stateMask);
		}
		StringBuilder sb = new StringBuilder();
		// Names are appended in a fixed order, each followed by a plus, so CTRL|SHIFT gives
		// "CTRL+SHIFT" once the last plus is removed.
		if ((stateMask & SWT.CTRL) != 0) {
			sb.append("CTRL+");
		}
		if ((stateMask & SWT.SHIFT) != 0) {
			sb.append("SHIFT+");
		}
		if ((stateMask & SWT.ALT) != 0) {
			sb.append("ALT+");
		}
		if ((stateMask & SWT.COMMAND) != 0) {
			sb.append("COMMAND+");
		}
		if ((stateMask & SWT.BUTTON1) != 0) {
			sb.append("BUTTON1+");
		}
		if ((stateMask & SWT.BUTTON2) != 0) {
			sb.append("BUTTON2+");
		}
		if ((stateMask & SWT.BUTTON3) != 0) {
			sb.append("BUTTON3+");
		}
		if ((stateMask & SWT.BUTTON4) != 0) {
			sb.append("BUTTON4+");
		}
		if ((stateMask & SWT.BUTTON5) != 0) {
			sb.append("BUTTON5+");
		}
		assert sb.length() > 0;
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
}
