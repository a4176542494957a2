/*
 * Builds the two input-binding tables, one for the main file window and one for the image view
 * window. Each create method puts a fresh CommandMapInput in the shared map field, fills it
 * through the two private helpers and returns it, so the helpers always write into the map of the
 * call in progress. A command may have several inputs, and one input can mean different commands
 * in the two tables.
 */
package cvj2.app.command;

import cvj2.gui.swt.ui.input.KeyCombination;
import cvj2.gui.swt.ui.input.MouseCombination;

import org.eclipse.swt.SWT;

public class DefaultCommandMapInputCreator
{
	/**
	 * Working map for the helpers; it is replaced at the start of each create method, so a map
	 * returned earlier is not changed by a later call.
	 */
	private CommandMapInput map;

	/**
	 * Returns a new table for the main window, registered in groups by command prefix: file, edit,
	 * view and tab.
	 */
	public CommandMapInput createMainWindowCommandMap()
	{
		map = new CommandMapInput();
		// Each key value is an SWT modifier mask OR'ed with a key code, with letter keys given as
		// lowercase characters, so SWT.CTRL|'o' is character code 111 with the CTRL bit set.
		addKeyCommand(Command.FILE_OPEN_DIR, SWT.CTRL|'o');
		addKeyCommand(Command.FILE_NEW_DIR, SWT.CTRL|'k');
		addKeyCommand(Command.FILE_NEW_FILE, SWT.CTRL|'f');
		addKeyCommand(Command.FILE_EXEC, SWT.CTRL|SWT.CR);
		// The digit row maps to the ten launch slots in keyboard order, so CTRL+1 gives
		// FILE_LAUNCH_0 and CTRL+0 gives FILE_LAUNCH_9.
		addKeyCommand(Command.FILE_LAUNCH_0, SWT.CTRL|'1');
		addKeyCommand(Command.FILE_LAUNCH_1, SWT.CTRL|'2');
		addKeyCommand(Command.FILE_LAUNCH_2, SWT.CTRL|'3');
		addKeyCommand(Command.FILE_LAUNCH_3, SWT.CTRL|'4');
		addKeyCommand(Command.FILE_LAUNCH_4, SWT.CTRL|'5');
		addKeyCommand(Command.FILE_LAUNCH_5, SWT.CTRL|'6');
		addKeyCommand(Command.FILE_LAUNCH_6, SWT.CTRL|'7');
		addKeyCommand(Command.FILE_LAUNCH_7, SWT.CTRL|'8');
		addKeyCommand(Command.FILE_LAUNCH_8, SWT.CTRL|'9');
		addKeyCommand(Command.FILE_LAUNCH_9, SWT.CTRL|'0');
		addKeyCommand(Command.FILE_PROPERTY, SWT.ALT|SWT.CR);
		addKeyCommand(Command.FILE_EXIT, SWT.CTRL|'q');

		addKeyCommand(Command.EDIT_CUT, SWT.CTRL|'x');
		addKeyCommand(Command.EDIT_COPY, SWT.CTRL|'c');
		addKeyCommand(Command.EDIT_PASTE, SWT.CTRL|'v');
		addKeyCommand(Command.EDIT_DELETE, SWT.DEL);
		// A second input for the same command adds an alternative binding, so DEL with or without
		// SHIFT both give EDIT_DELETE.
		addKeyCommand(Command.EDIT_DELETE, SWT.SHIFT|SWT.DEL);
		addKeyCommand(Command.EDIT_RENAME, SWT.F2);
		addKeyCommand(Command.EDIT_SEARCH_PREV, SWT.CTRL|'p');
		addKeyCommand(Command.EDIT_SEARCH_PREV, SWT.SHIFT|SWT.F3);
		addKeyCommand(Command.EDIT_SEARCH_NEXT, SWT.CTRL|'n');
		addKeyCommand(Command.EDIT_SEARCH_NEXT, SWT.F3);
		addKeyCommand(Command.EDIT_CONFIG, SWT.CTRL|'s');
		addKeyCommand(Command.EDIT_THUMBNAIL, SWT.CTRL|'m');
		addKeyCommand(Command.EDIT_ADD_THUMBNAIL, SWT.CTRL|SWT.SHIFT|'m');
		addKeyCommand(Command.EDIT_BOOKMARK, SWT.CTRL|'b');

		addKeyCommand(Command.VIEW_LIST_MODE, SWT.CTRL|'l');
		addKeyCommand(Command.VIEW_THUMBNAIL_SIZE_SHRINK, SWT.CTRL|SWT.KEYPAD_SUBTRACT);
		addKeyCommand(Command.VIEW_THUMBNAIL_SIZE_EXPAND, SWT.CTRL|SWT.KEYPAD_ADD);
		addKeyCommand(Command.VIEW_HOME_DIR, SWT.ALT|SWT.HOME);
		addKeyCommand(Command.VIEW_REFRESH, SWT.F5);
		addKeyCommand(Command.VIEW_REFRESH, SWT.CTRL|'r');
		addKeyCommand(Command.VIEW_HIDE_FILES, SWT.CTRL|'h');
		addKeyCommand(Command.VIEW_CLEAR_CACHE, SWT.CTRL|SWT.F5);
		addKeyCommand(Command.VIEW_CLEAR_CACHE, SWT.CTRL|SWT.SHIFT|'r');
		addKeyCommand(Command.VIEW_PREV_DIR, SWT.ALT|SWT.ARROW_UP);
		addKeyCommand(Command.VIEW_PREV_DIR, SWT.ALT|SWT.ARROW_LEFT);
		addKeyCommand(Command.VIEW_NEXT_DIR, SWT.ALT|SWT.ARROW_RIGHT);
		addKeyCommand(Command.VIEW_NEXT_DIR, SWT.ALT|SWT.ARROW_DOWN);
		addKeyCommand(Command.VIEW_PARENT_DIR, SWT.BS);
		// Mouse bindings take a button mask and a click count; SWT.BUTTON2 with one click is a
		// single middle-button click.
		addMouseCommand(Command.VIEW_PARENT_DIR, SWT.BUTTON2, 1);
		addKeyCommand(Command.VIEW_ENTER_CHILD, SWT.CR);
		addKeyCommand(Command.VIEW_ENTER_CHILD, SWT.KEYPAD_CR);
		// A click count of 2 makes a double left click the mouse form of VIEW_ENTER_CHILD.
		addMouseCommand(Command.VIEW_ENTER_CHILD, SWT.BUTTON1, 2);
		// Bare left and right arrows differ from the ALT+arrow bindings above only by the missing
		// ALT bit.
		addKeyCommand(Command.VIEW_PARENT_DIR_ON_LIST_MODE, SWT.ARROW_LEFT);
		addKeyCommand(Command.VIEW_ENTER_CHILD_ON_LIST_MODE, SWT.ARROW_RIGHT);
		addKeyCommand(Command.VIEW_SORT_NAME, SWT.ALT|'1');
		addKeyCommand(Command.VIEW_SORT_EXT, SWT.ALT|'2');
		addKeyCommand(Command.VIEW_SORT_SIZE, SWT.ALT|'3');
		addKeyCommand(Command.VIEW_SORT_DATE, SWT.ALT|'4');

		addKeyCommand(Command.TAB_OPEN, SWT.CTRL|'t');
		addKeyCommand(Command.TAB_CLOSE, SWT.CTRL|'w');
		addKeyCommand(Command.TAB_CLOSE, SWT.CTRL|SWT.F4);
		addKeyCommand(Command.TAB_PREV, SWT.CTRL|SWT.PAGE_UP);
		addKeyCommand(Command.TAB_NEXT, SWT.CTRL|SWT.PAGE_DOWN);
		addKeyCommand(Command.TAB_PREV, SWT.CTRL|SWT.SHIFT|SWT.TAB);
		addKeyCommand(Command.TAB_NEXT, SWT.CTRL|SWT.TAB);

		return map;
	}

	/**
	 * Returns a new table for the view window; it repeats part of the main window's bindings, then
	 * adds view-only ones, and inputs such as SWT.CR, ARROW_LEFT, ALT+CR and CTRL+'q' map to other
	 * commands than in the main table.
	 */
	public CommandMapInput createViewWindowCommandMap()
	{
		map = new CommandMapInput();
		addKeyCommand(Command.EDIT_COPY, SWT.CTRL|'c');
		addKeyCommand(Command.EDIT_DELETE, SWT.DEL);
		addKeyCommand(Command.EDIT_DELETE, SWT.SHIFT|SWT.DEL);
		addKeyCommand(Command.EDIT_RENAME, SWT.F2);
		addKeyCommand(Command.VIEW_REFRESH, SWT.F5);
		addKeyCommand(Command.VIEW_PREV_DIR, SWT.ALT|SWT.ARROW_UP);
		addKeyCommand(Command.VIEW_PREV_DIR, SWT.ALT|SWT.ARROW_LEFT);
		addKeyCommand(Command.VIEW_NEXT_DIR, SWT.ALT|SWT.ARROW_RIGHT);
		addKeyCommand(Command.VIEW_NEXT_DIR, SWT.ALT|SWT.ARROW_DOWN);
		addKeyCommand(Command.VIEW_PARENT_DIR, SWT.BS);
		addKeyCommand(Command.TAB_PREV, SWT.CTRL|SWT.PAGE_UP);
		addKeyCommand(Command.TAB_NEXT, SWT.CTRL|SWT.PAGE_DOWN);

		addKeyCommand(Command.VIEW_CLOSE, SWT.CTRL|'q');
		addKeyCommand(Command.VIEW_CLOSE, SWT.ESC);
		addKeyCommand(Command.VIEW_SWITCH_FULLSCREEN, SWT.ALT|SWT.CR);
		addKeyCommand(Command.VIEW_SWITCH_FULLSCREEN, SWT.F11);
		addKeyCommand(Command.VIEW_SHOW_IMAGE_INFO, SWT.CTRL|'i');
		addKeyCommand(Command.VIEW_SHOW_IMAGE_INFO, 'i');
		addKeyCommand(Command.VIEW_ROTATE, SWT.ALT|SWT.PAGE_UP);
		addKeyCommand(Command.VIEW_ROTATE_REVERSE, SWT.ALT|SWT.PAGE_DOWN);
		addKeyCommand(Command.VIEW_TOGGLE_2PAGE_MODE, ' ');
		addKeyCommand(Command.VIEW_TOGGLE_2PAGE_RL, '\\');

		addKeyCommand(Command.VIEW_ZOOM_IN, SWT.KEYPAD_ADD);
		addKeyCommand(Command.VIEW_ZOOM_OUT, SWT.KEYPAD_SUBTRACT);
		addKeyCommand(Command.VIEW_ZOOM_ORIGINAL_SIZE, SWT.KEYPAD_0);
		addKeyCommand(Command.VIEW_ZOOM_FIT_TO_WINDOW, '=');
		// SWT.CR, SWT.KEYPAD_CR and a single middle click all map here; in the main table the same
		// inputs go to VIEW_ENTER_CHILD and VIEW_PARENT_DIR.
		addKeyCommand(Command.VIEW_ZOOM_FIT_TO_WINDOW_OR_RETURN_MAIN,
				SWT.CR);
		addKeyCommand(Command.VIEW_ZOOM_FIT_TO_WINDOW_OR_RETURN_MAIN,
				SWT.KEYPAD_CR);
		addMouseCommand(Command.VIEW_ZOOM_FIT_TO_WINDOW_OR_RETURN_MAIN,
				SWT.BUTTON2, 1);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_UP, SWT.KEYPAD_8);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_DOWN, SWT.KEYPAD_2);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_RIGHT, SWT.KEYPAD_6);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_LEFT, SWT.KEYPAD_4);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_CENTER, SWT.KEYPAD_5);
		// Each panning command has three inputs, a keypad digit, SHIFT+arrow and CTRL+arrow, while
		// bare arrows below step between images.
		addKeyCommand(Command.VIEW_ZOOM_MOVE_UP, SWT.SHIFT|SWT.ARROW_UP);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_DOWN, SWT.SHIFT|SWT.ARROW_DOWN);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_RIGHT, SWT.SHIFT|SWT.ARROW_RIGHT);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_LEFT, SWT.SHIFT|SWT.ARROW_LEFT);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_UP, SWT.CTRL|SWT.ARROW_UP);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_DOWN, SWT.CTRL|SWT.ARROW_DOWN);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_RIGHT, SWT.CTRL|SWT.ARROW_RIGHT);
		addKeyCommand(Command.VIEW_ZOOM_MOVE_LEFT, SWT.CTRL|SWT.ARROW_LEFT);

		addKeyCommand(Command.VIEW_IMAGE_PREV_COLUMN, SWT.ARROW_LEFT);
		// BUTTON3, the right button, steps to the previous column and BUTTON1, the left button, to
		// the next.
		addMouseCommand(Command.VIEW_IMAGE_PREV_COLUMN, SWT.BUTTON3, 1);
		addKeyCommand(Command.VIEW_IMAGE_NEXT_COLUMN, SWT.ARROW_RIGHT);
		addMouseCommand(Command.VIEW_IMAGE_NEXT_COLUMN, SWT.BUTTON1, 1);
		addKeyCommand(Command.VIEW_IMAGE_PREV_ROW, SWT.ARROW_UP);
		addKeyCommand(Command.VIEW_IMAGE_NEXT_ROW, SWT.ARROW_DOWN);
		addKeyCommand(Command.VIEW_IMAGE_PREV_PAGE, SWT.PAGE_UP);
		addKeyCommand(Command.VIEW_IMAGE_NEXT_PAGE, SWT.PAGE_DOWN);
		addKeyCommand(Command.VIEW_IMAGE_TOP, SWT.HOME);
		addKeyCommand(Command.VIEW_IMAGE_TOP, SWT.CTRL|SWT.HOME);
		addKeyCommand(Command.VIEW_IMAGE_TAIL, SWT.END);
		addKeyCommand(Command.VIEW_IMAGE_TAIL, SWT.CTRL|SWT.END);

		return map;
	}

	/**
	 * Wraps the combined key value in a KeyCombination and registers it for cmd in the current
	 * map.
	 */
	private void addKeyCommand(Command cmd, int key)
	{
		map.addCommandInput(new KeyCombination(key), cmd);
	}

	/**
	 * Registers a MouseCombination from a button mask and a click count in the current map.
	 */
	private void addMouseCommand(Command cmd, int stateMask, int clickCount)
	{
		map.addCommandInput(new MouseCombination(stateMask, clickCount), cmd);
	}
}
