/*
 * Decides which SWT key events feed characters to the inherited handleKeyChar, together with the
 * event time. Bare modifier and lock keys return false without cancelling. Every other rejected
 * key cancels the key sequence.
 */
package cvj2.gui.swt.migemo;

import cvj2.gui.swt.ui.input.KeyCombination;
import cvj2.migemo.MigemoKeyHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class SWTMigemoKeyHandler extends MigemoKeyHandler {
	public boolean handleKeyEvent(final KeyEvent ev) {
		char c = ev.character;
		KeyCombination key = new KeyCombination(ev);
		if (key.equals(new KeyCombination(SWT.CAPS_LOCK))) {
			return false;
		}
		if (key.equals(new KeyCombination(SWT.NUM_LOCK))) {
			return false;
		}
		if (key.equals(new KeyCombination(SWT.CONTROL))) {
			return false;
		}
		if (key.equals(new KeyCombination(SWT.SHIFT))) {
			return false;
		}
		if (key.equals(new KeyCombination(SWT.ALT))) {
			return false;
		}
		if (key.equals(new KeyCombination(SWT.COMMAND))) {
			return false;
		}
		
		/*
		 * ISOコントロールな文字は通さない
		 */
		boolean ok = true;
		// Special keys are rejected, but keypad keys with no modifier are let back in. The
		// modifier check and the control-character check below still override both.
		if ((ev.keyCode & SWT.KEYCODE_BIT) != 0) {
			ok = false;
		}
		if (ev.keyLocation == SWT.KEYPAD && ev.stateMask == 0) {
			/*
			 * テンキーから入力された
			 */
			ok = true;
		}
		if (ev.stateMask != 0 && ev.stateMask != SWT.SHIFT) {
			/*
			 * Ctrl + a とかそういうの
			 */
			ok = false;
		}
		if (Character.isISOControl(c)) {
			ok = false;
		}
		if (!ok) {
			cancelKeySequence();
			return false;
		}
		handleKeyChar(c, ev.time);
		return true;
	}
}
