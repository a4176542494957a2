/*
 * Passes each printable AWT key character and its event time to handleKeyChar; undefined or ISO
 * control characters cancel the sequence and return false.
 */
package cvj2.gui.awt.migemo;

import cvj2.migemo.MigemoKeyHandler;

import java.awt.event.KeyEvent;

public class AWTMigemoKeyHandler extends MigemoKeyHandler {
	public boolean handleKeyEvent(final KeyEvent ev) {
		/*
		 * ISOコントロールな文字は通さない
		 */
		char c = ev.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
			cancelKeySequence();
			return false;
		}
		
		handleKeyChar(c, ev.getWhen());
		return true;
	}
}
