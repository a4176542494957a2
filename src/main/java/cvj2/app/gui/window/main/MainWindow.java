/*
 * Builds the application's main JFace window: a tab folder of file lists with a menu bar, a
 * toolbar and a status line that share one set of actions. The constructor creates the actions
 * before addToolBar, addMenuBar and addStatusLine, because JFace builds each manager during those
 * calls and the managers add the action fields. Binding each action to a Command, wiring
 * MainWindowCommandHandler and restoring tabs happen on the first shell activation. Every
 * MyAction, when run, looks up its Command through static references set during that step and
 * passes it to the handler. Enablement, check marks and the sort icon are pushed back in through
 * updateMenuState, and closing the shell saves tab state and window bounds before shutdown.
 */
package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.app.command.Command;
import cvj2.app.command.CommandMapAction;
import cvj2.app.gui.data.FileListColumn;
import cvj2.app.gui.data.FileListSortElement;
import cvj2.app.gui.dialogs.DialogUtil;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.window.CommonApplicationWindow;
import cvj2.util.Log;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Top-level window that owns the tab folder and the actions. It implements
 * CommonApplicationWindow, so the command handler can reach the tab folder, the status line and
 * the menu state through that interface.
 */
public class MainWindow extends ApplicationWindow implements CommonApplicationWindow {
	// Menu Actions
	private MyAction action_file_exit;
	/**
	 * Each action field is assigned once in createActions. The menu and the toolbar add the same
	 * instance, so an enable or check change made in updateMenuState shows in both places.
	 */
	private MyAction action_file_newFile;
	private MyAction action_file_openDir;
	private MyAction action_file_exec;
	private MyAction action_file_newDir;
	private MyAction action_file_property;
	private MyAction action_edit_cut;
	private MyAction action_edit_copy;
	private MyAction action_edit_delete;
	private MyAction action_edit_paste;
	private MyAction action_edit_rename;
	private MyAction action_edit_config;
	private MyAction action_edit_thumbnail;
	private MyAction action_edit_addThumbnail;
	private MyAction action_edit_bookmark;
	private MyAction action_view_homeDir;
	private MyAction action_view_refresh;
	private MyAction action_view_hideFiles;
	private MyAction action_view_clearCache;
	private MyAction action_view_prevDir;
	private MyAction action_view_nextDir;
	private MyAction action_view_parentDir;
	private MyAction action_view_enterChild;
	private MyAction action_view_listMode;
	private MyAction action_view_thumbnailMode;
	private MyAction action_view_thumbnailShrink;
	private MyAction action_view_thumbnailExpand;
	private MyAction action_tab_open;
	private MyAction action_tab_next;
	private MyAction action_tab_prev;
	private MyAction action_tab_close;
	private MyAction action_view_sort;
	private MyAction action_help_smSearch;
	private MyAction action_help_about;
	private MyAction action_help_sysmon;
	private MyAction action_view_sort_name;
	private MyAction action_view_sort_ext;
	private MyAction action_view_sort_size;
	private MyAction action_view_sort_date;

	// Main Tab Folder
	private CTabFolder tabFolder;
	/**
	 * Holds the file-status field of the status line. It is assigned in createStatusLineManager,
	 * which runs during addStatusLine in the constructor, so it is null before that call.
	 */
	private StatusLineContributionItem statusFileItem;
	/**
	 * shellActivated fires on every activation of the shell, and this flag limits the heavy setup
	 * in initializeApp to the first one.
	 */
	private boolean appInitialized = false;
	/**
	 * Holds the action-to-Command table that is filled in initializeApp. The same instance is
	 * handed to the static field MyAction.actionCommandMap, so every action resolves its command
	 * through it.
	 */
	private CommandMapAction actionCommandMap = new CommandMapAction();
	/**
	 * The handler stays null until the first activation, and setupFocus, the tab folder listeners
	 * and MyAction.run all dereference it.
	 */
	private MainWindowCommandHandler cmd;
	/**
	 * The watcher is built and started only at the end of initializeApp, after the handler exists,
	 * because it receives the handler.
	 */
	private MainWindowFileWatchThread fileWatcher;

	/**
	 * Create the application window.
	 */
	public MainWindow() {
		// A null parent shell makes this a top-level window.
		super(null);
		// Must run before the three add calls below, because JFace calls createToolBarManager,
		// createMenuManager and createStatusLineManager inside them, and those methods add the
		// action fields; without this step they would add nulls.
		createActions();
		addToolBar(SWT.FLAT | SWT.WRAP);
		addMenuBar();
		addStatusLine();
		// Exceptions that JFace hands to the window's exception handler are sent to the log and
		// the global fatal-message handler instead of the default handling.
		setExceptionHandler(new SWTExceptionHandler());
	}

	/**
	 * Logs the throwable and then reports it as a fatal internal error of the main window, with a
	 * fixed message.
	 */
	class SWTExceptionHandler implements Window.IExceptionHandler {
		@Override
		public void handleException(Throwable e) {
			Log.e(e);
			GlobalErrorHandler.instance().setFatalMessage(
			    "メインウインドウで、プログラム内部エラーが発生しました", e);
		}
	}

	/**
	 * Runs once, from the first shellActivated. It maps actions to commands, builds the launch
	 * submenu, applies the configured window geometry and the tab styling, schedules the tab
	 * restore, and starts the file watcher.
	 */
	private void initializeApp() {
		if(appInitialized)
			return;
		appInitialized = true;

		Log.start();
		Config conf = Config.get();

		getShell().setImage(Main.getAppIcon());

		// CommandMapAction
		cmd = new MainWindowCommandHandler(this);
		// Each registration pairs one action instance with one Command. MyAction.run later calls
		// findCommand with the same instance, so an action that is never registered here has no
		// command to run.
		actionCommandMap.add(this.action_file_exit, Command.FILE_EXIT);
		actionCommandMap.add(this.action_file_exec, Command.FILE_EXEC);
		actionCommandMap.add(this.action_file_openDir, Command.FILE_OPEN_DIR);
		actionCommandMap.add(this.action_file_newFile, Command.FILE_NEW_FILE);
		actionCommandMap.add(this.action_file_newDir, Command.FILE_NEW_DIR);
		actionCommandMap.add(this.action_file_property, Command.FILE_PROPERTY);
		actionCommandMap.add(this.action_edit_cut, Command.EDIT_CUT);
		actionCommandMap.add(this.action_edit_copy, Command.EDIT_COPY);
		actionCommandMap.add(this.action_edit_delete, Command.EDIT_DELETE);
		actionCommandMap.add(this.action_edit_paste, Command.EDIT_PASTE);
		actionCommandMap.add(this.action_edit_rename, Command.EDIT_RENAME);
		actionCommandMap.add(this.action_edit_config, Command.EDIT_CONFIG);
		actionCommandMap.add(this.action_edit_thumbnail, Command.EDIT_THUMBNAIL);
		actionCommandMap
		    .add(this.action_edit_addThumbnail, Command.EDIT_ADD_THUMBNAIL);
		actionCommandMap.add(this.action_edit_bookmark, Command.EDIT_BOOKMARK);
		actionCommandMap.add(this.action_view_homeDir, Command.VIEW_HOME_DIR);
		actionCommandMap.add(this.action_view_refresh, Command.VIEW_REFRESH);
		actionCommandMap.add(this.action_view_hideFiles, Command.VIEW_HIDE_FILES);
		actionCommandMap.add(this.action_view_clearCache, Command.VIEW_CLEAR_CACHE);
		actionCommandMap.add(this.action_view_sort_name, Command.VIEW_SORT_NAME);
		actionCommandMap.add(this.action_view_sort_ext, Command.VIEW_SORT_EXT);
		actionCommandMap.add(this.action_view_sort_size, Command.VIEW_SORT_SIZE);
		actionCommandMap.add(this.action_view_sort_date, Command.VIEW_SORT_DATE);
		actionCommandMap.add(this.action_view_prevDir, Command.VIEW_PREV_DIR);
		actionCommandMap.add(this.action_view_nextDir, Command.VIEW_NEXT_DIR);
		actionCommandMap.add(this.action_view_parentDir, Command.VIEW_PARENT_DIR);
		actionCommandMap
		    .add(this.action_view_enterChild, Command.VIEW_ENTER_CHILD);
		actionCommandMap.add(this.action_view_listMode, Command.VIEW_LIST_MODE);
		actionCommandMap.add(this.action_view_thumbnailMode,
		    Command.VIEW_THUMBNAIL_MODE);
		actionCommandMap.add(this.action_view_thumbnailShrink,
		    Command.VIEW_THUMBNAIL_SIZE_SHRINK);
		actionCommandMap.add(this.action_view_thumbnailExpand,
		    Command.VIEW_THUMBNAIL_SIZE_EXPAND);
		actionCommandMap.add(this.action_tab_open, Command.TAB_OPEN);
		actionCommandMap.add(this.action_tab_next, Command.TAB_NEXT);
		actionCommandMap.add(this.action_tab_prev, Command.TAB_PREV);
		actionCommandMap.add(this.action_tab_close, Command.TAB_CLOSE);
		actionCommandMap.add(this.action_help_about, Command.HELP_ABOUT);
		actionCommandMap.add(this.action_help_smSearch, Command.HELP_SMSEARCH_TEST);
		actionCommandMap.add(this.action_help_sysmon, Command.HELP_SYSMON);
		actionCommandMap.add(this.action_view_sort, Command.VIEW_SORT);

		{
			// Index 0 is the File menu only because createMenuManager adds that submenu first.
			// Reordering the menus would break this cast or attach the launch menu to the wrong
			// place.
			MenuManager mmFile = (MenuManager) getMenuBarManager().getItems()[0];
			MenuManager mmFileLaunch = new MenuManager("プログラム起動(&L)");
			// The anchor is the id that createActions gives to action_file_exec, so the launch
			// submenu appears directly after Exec. Without that id, the insert point is not found.
			mmFile.insertAfter("ID_EXEC", mmFileLaunch);
			Config.LaunchProgram[] launchProgs = Config.get().getLaunchPrograms();
			for(int i = 0; i < launchProgs.length; i++) {
				// The first ten programs get a digit mnemonic and a command of their own. With i=0
				// the label ends in "(&1)" and maps to FILE_LAUNCH_0. With i=9 the label ends in
				// "(&0)" and maps to the constant nine ordinals after FILE_LAUNCH_0, so the enum
				// must declare ten consecutive launch constants starting there.
				boolean hasId = (i < 10);
				Config.LaunchProgram p = launchProgs[i];
				MyAction action = new MyAction(p.getName()
				    + (hasId ? "(&" + ((i + 1) % 10) + ")" : ""));
				// The id is the program's index in the config array. MyAction.run records it
				// through setLastInvokeActionId, and that is the only thing that tells the later
				// programs apart, because they all share FILE_LAUNCH.
				action.setId("" + i);
				mmFileLaunch.add(action);
				if(hasId) {
					actionCommandMap.add(action, Command.values()[Command.FILE_LAUNCH_0
					    .ordinal() + i]);
				} else {
					actionCommandMap.add(action, Command.FILE_LAUNCH);
				}
			}
		}
		// These static fields are shared by every MyAction. They must be set before any action can
		// run, and only after all mappings, including the launch entries, have been added.
		MyAction.cmd = cmd;
		MyAction.actionCommandMap = actionCommandMap;
		// Applies the configured main command map to the actions now registered. resetMenu repeats
		// the same call later.
		actionCommandMap.resetActionStatus(Config.get().getCmdMapMain());

		// window, dialog
		Main.initializeByMainWindow();
		// The bounds stored in the config replace the 450x300 default size set in
		// initializeBounds.
		DialogUtil.setWindowBoundsFromConfig(this);

		// The configured amount is added to the current height rather than replacing it. For
		// example, a folder at 20 pixels with a configured 4 becomes 24.
		getTabFolder().setTabHeight(
		    getTabFolder().getTabHeight() + conf.getWindowTabHeightPlus());
		getTabFolder().setFont(conf.getFontTab());
		// Lays the shell out again so that the new tab height and font take effect before any tab
		// is added.
		getShell().layout();

		// LOAD TAB
		Main.setSplashMessage("タブを開いています");
		// A 10 ms timer lets this activation event finish and the window appear before the saved
		// tabs load. The splash is closed only after restoreTabState returns.
		getShell().getDisplay().timerExec(10, new Runnable() {
			@Override
			public void run() {
				cmd.restoreTabState();
				Main.closeSplash();
			}
		});
		fileWatcher = new MainWindowFileWatchThread(this, cmd);
		fileWatcher.start();
	}

	/**
	 * The order matters. The tabs are saved while they still exist, the bounds are read while the
	 * shell is still alive, and only then does Main shut down with this shell.
	 */
	public void shutdownMainWindow() {
		this.cmd.saveTabState();
		DialogUtil.setConfigFromWindowBounds(this);
		Main.shutdownByMainWindow(this.getShell());
	}

	/**
	 * Re-applies the configured command map to the same actions that were registered in
	 * initializeApp.
	 */
	public void resetMenu() {
		actionCommandMap.resetActionStatus(Config.get().getCmdMapMain());
	}

	/**
	 * getChildren returns only the folder's direct children, so controls nested deeper inside a
	 * tab keep their current font.
	 */
	public void setFont(Font font) {
		getShell().setFont(font);
		getTabFolder().setFont(font);
		for(Control child : getTabFolder().getChildren()) {
			child.setFont(font);
		}
	}

	/**
	 * Returning true after the shutdown work lets JFace go on and close the shell.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		Log.start();
		shutdownMainWindow();
		return true;
	}

	@Override
	public void setStatus(String message, boolean isTemporary) {
		super.setStatus(message);
	}

	@Override
	public void setStatusFileMessage(String s) {
		// Depends on statusFileItem, which exists once the constructor's addStatusLine has run.
		this.statusFileItem.setText(s);
	}

	@Override
	public CTabFolder getTabFolder() {
		return tabFolder;
	}

	@Override
	public void updateMenuState(boolean thumbnailMode, FileListSortElement sort) {
		// The tab count is taken from the folder's tab items. Per-file actions need at least
		// one tab, and tab switching needs at least two.
		int tabCount = getTabFolder().getItemCount();

		action_file_newDir.setEnabled(tabCount > 0);
		action_file_newFile.setEnabled(tabCount > 0);
		action_file_exec.setEnabled(tabCount > 0);
		action_file_property.setEnabled(tabCount > 0);
		action_edit_cut.setEnabled(tabCount > 0);
		action_edit_copy.setEnabled(tabCount > 0);
		action_edit_delete.setEnabled(tabCount > 0);
		action_edit_paste.setEnabled(tabCount > 0);
		action_edit_rename.setEnabled(tabCount > 0);
		action_edit_bookmark.setEnabled(tabCount > 0);
		action_edit_addThumbnail.setEnabled(tabCount > 0);
		action_view_homeDir.setEnabled(tabCount > 0);
		action_view_refresh.setEnabled(tabCount > 0);
		// Unlike the other items, the hide-files check mark comes from the config and not from the
		// tab count.
		action_view_hideFiles.setChecked(Config.get()
		    .isMainWindowHideFiles());
		action_view_prevDir.setEnabled(tabCount > 0);
		action_view_nextDir.setEnabled(tabCount > 0);
		action_view_parentDir.setEnabled(tabCount > 0);
		action_view_enterChild.setEnabled(tabCount > 0);
		action_view_sort.setEnabled(tabCount > 0);
		action_view_sort_name.setEnabled(tabCount > 0);
		action_view_sort_ext.setEnabled(tabCount > 0);
		action_view_sort_size.setEnabled(tabCount > 0);
		action_view_sort_date.setEnabled(tabCount > 0);
		// The two mode items mirror each other, so exactly one of them is checked. Shrink and
		// expand below need both an open tab and thumbnail mode.
		action_view_listMode.setChecked(!thumbnailMode);
		action_view_listMode.setEnabled(tabCount > 0);
		action_view_thumbnailMode.setChecked(thumbnailMode);
		action_view_thumbnailMode.setEnabled(tabCount > 0);
		action_view_thumbnailShrink.setEnabled(tabCount > 0 && thumbnailMode);
		action_view_thumbnailExpand.setEnabled(tabCount > 0 && thumbnailMode);
		action_tab_prev.setEnabled(tabCount > 1);
		action_tab_next.setEnabled(tabCount > 1);
		action_tab_close.setEnabled(tabCount > 0);

		// REFLECT ACTION STATUS
		String sort_icon;
		// Picks the toolbar sort icon from the column and the direction. For example, SIZE
		// descending gives "size_1", so the file loaded is view_sort_size_1.png. A null sort or
		// any other column falls back to name ascending.
		if(sort == null) {
			sort_icon = "name_0";
		} else if(sort.getColumn() == FileListColumn.NAME && sort.isAscent()) {
			sort_icon = "name_0";
		} else if(sort.getColumn() == FileListColumn.NAME && !sort.isAscent()) {
			sort_icon = "name_1";
		} else if(sort.getColumn() == FileListColumn.EXT && sort.isAscent()) {
			sort_icon = "ext_0";
		} else if(sort.getColumn() == FileListColumn.EXT && !sort.isAscent()) {
			sort_icon = "ext_1";
		} else if(sort.getColumn() == FileListColumn.SIZE && sort.isAscent()) {
			sort_icon = "size_0";
		} else if(sort.getColumn() == FileListColumn.SIZE && !sort.isAscent()) {
			sort_icon = "size_1";
		} else if(sort.getColumn() == FileListColumn.DATE && sort.isAscent()) {
			sort_icon = "date_0";
		} else if(sort.getColumn() == FileListColumn.DATE && !sort.isAscent()) {
			sort_icon = "date_1";
		} else {
			sort_icon = "name_0";
		}
		// The icon is resolved relative to the MainWindow class, in the same way as the icons in
		// createActions.
		action_view_sort.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_sort_" + sort_icon + ".png"));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		// SWT.CLOSE adds close buttons to the tabs. Their close events are sent to the handler's
		// closeTab with the tab item.
		tabFolder = new CTabFolder(container, SWT.BORDER | SWT.CLOSE | SWT.FLAT);
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				cmd.closeTab((CTabItem) event.item);
			}
		});
		// A tab chosen with the mouse updates the window as keyboard switching does.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cmd.updateSelectedTab();
			}
		});
		// Limits how far tab titles are shortened when many tabs compete for width: at least eight
		// characters stay visible.
		tabFolder.setMinimumCharacters(8);
		// The selected tab uses the platform's list-selection colors, so it matches how selected
		// rows look.
		tabFolder.setSelectionForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT));
		tabFolder.setSelectionBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		return container;
	}

	//////////////////////////////////////////////////
	// Menu Action
	//////////////////////////////////////////////////
	public static class MyAction extends Action {
		/**
		 * Both static fields are null until initializeApp sets them, and every instance shares
		 * them.
		 */
		static MainWindowCommandHandler cmd;
		static CommandMapAction actionCommandMap;

		public MyAction(String text) {
			super(text);
		}

		public MyAction(String text, int style) {
			super(text, style);
		}

		/**
		 * Records the action's id before executing, so the handler can tell which launch program
		 * was chosen. It also cancels any pending key sequence of the object returned by
		 * Main.getMigemoKey, so that the sequence does not carry over into the command.
		 */
		@Override
		public void run() {
			cmd.setLastInvokeActionId(getId());
			Main.getMigemoKey().cancelKeySequence();
			// The command is looked up by the action instance, using the table filled in
			// initializeApp.
			cmd.execCmd(actionCommandMap.findCommand(this));
		}
	}

	/**
	 * Toolbar drop-down action. Clicking the button runs MyAction.run and so the command mapped to
	 * VIEW_SORT, while the arrow opens the menu built by MenuCreator. Its label is empty, so the
	 * toolbar shows only the icon set by updateMenuState.
	 */
	public static class SortAction extends MyAction {

		public SortAction(String text) {
			super("", IAction.AS_DROP_DOWN_MENU);
			setMenuCreator(new MenuCreator());
		}

		/**
		 * Builds the sort menu again each time the drop-down opens.
		 */
		public class MenuCreator implements IMenuCreator {
			private Menu menu;

			@Override
			public Menu getMenu(Control parent) {
				dispose(); // 前回開いたときのメニューを破棄する
				menu = new Menu(parent);
				new SortMenuItem(menu, FileListColumn.NAME.getName(),
				    Command.VIEW_SORT_NAME);
				new SortMenuItem(menu, FileListColumn.EXT.getName(),
				    Command.VIEW_SORT_EXT);
				new SortMenuItem(menu, FileListColumn.SIZE.getName(),
				    Command.VIEW_SORT_SIZE);
				new SortMenuItem(menu, FileListColumn.DATE.getName(),
				    Command.VIEW_SORT_DATE);
				return menu;
			}

			/**
			 * Returning null means the action offers no cascading menu inside another menu. It is
			 * added only to the toolbar.
			 */
			@Override
			public Menu getMenu(Menu parent) {
				return null;
			}

			@Override
			public void dispose() {
				// the menu only exists once the drop-down has been opened
				if(menu != null) {
					menu.dispose();
				}
			}

			/**
			 * Menu item that runs one fixed sort command when it is selected.
			 */
			public class SortMenuItem extends MenuItem {
				public SortMenuItem(Menu parent, String text, final Command command) {
					super(parent, SWT.NONE);
					setText(text);
					addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Goes straight to the shared handler, bypassing the command map and
							// setLastInvokeActionId.
							SortAction.cmd.execCmd(command);
						}
					});
				}

				/**
				 * SWT refuses subclasses of its widgets by default, and this empty override is
				 * what allows MenuItem to be extended here.
				 */
				@Override
				protected void checkSubclass() {}
			}
		}
	}

	/**
	 * Creates every action as an anonymous MyAction subclass. Where setText follows the
	 * constructor, the later text wins: for example, "&Exit" becomes "E&xit".
	 */
	private void createActions() {
		// Menu-File
		action_file_exit = new MyAction("&Exit") {};
		action_file_exit.setText("E&xit");
		action_file_exit.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "file_exit.png"));
		action_file_openDir = new MyAction("&Open Dir") {};
		action_file_openDir.setText("&Open Dir ...");
		action_file_openDir.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "file_openDir.png"));

		// Menu-Edit
		action_edit_cut = new MyAction("Cu&t") {};
		action_edit_cut.setText("Cut");
		action_edit_cut.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_cut.png"));
		action_edit_copy = new MyAction("&Copy") {};
		action_edit_copy.setText("Copy");
		action_edit_copy.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_copy.png"));
		action_edit_delete = new MyAction("&Delete") {};
		action_edit_delete.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_delete.png"));
		action_edit_paste = new MyAction("&Paste") {};
		action_edit_paste.setText("Paste");
		action_edit_paste.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_paste.png"));
		action_edit_rename = new MyAction("&Rename") {};
		action_edit_rename.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_rename.png"));

		// Menu-View
		action_view_refresh = new MyAction("&Refresh") {};
		action_view_refresh.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_refresh.png"));

		action_view_enterChild = new MyAction("&Enter Child Dir") {};
		action_view_enterChild.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_enterChildDir.png"));

		action_view_prevDir = new MyAction("&Prev Dir") {};
		action_view_prevDir.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_prevDir.png"));

		action_view_parentDir = new MyAction("P&arent Dir") {};
		action_view_parentDir.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_parentDir.png"));

		action_view_nextDir = new MyAction("&Next Dir") {};
		action_view_nextDir.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_nextDir.png"));

		// Menu-Tab
		action_tab_open = new MyAction("&Open") {};
		action_tab_open.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "tab_open.png"));
		action_tab_next = new MyAction("&Next Tab") {};
		action_tab_next.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "tab_next.png"));
		action_tab_prev = new MyAction("&Prev Tab") {};
		action_tab_prev.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "tab_prev.png"));
		action_tab_close = new MyAction("&Close") {};
		action_tab_close.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "tab_close.png"));

		// Menu-Help
		action_help_about = new MyAction("&About") {};
		action_help_about.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "help_about.png"));

		action_view_listMode = new MyAction("&List mode") {};
		// Both mode actions start out checked, and updateMenuState later sets them from the actual
		// mode.
		action_view_listMode.setChecked(true);
		action_view_listMode.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_listMode.png"));
		action_view_thumbnailMode = new MyAction("&Thumbnail mode") {};
		action_view_thumbnailMode.setChecked(true);
		action_view_thumbnailMode.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_thumbnailMode.png"));

		action_edit_config = new MyAction("&Config") {};
		action_edit_config.setText("&Config ...");
		action_edit_config.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_config.png"));

		// The "Sort" argument does not become the label, because the SortAction constructor passes
		// an empty string to its superclass.
		action_view_sort = new SortAction("Sort") {};

		action_help_smSearch = new MyAction("Text Search Test") {};
		action_help_smSearch.setText("Text Search Test ...");
		action_help_smSearch.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "help_smsearch.png"));
		action_edit_bookmark = new MyAction("&Bookmark") {};
		action_edit_bookmark.setText("&Bookmark ...");
		action_edit_bookmark.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_bookmark.png"));
		action_edit_thumbnail = new MyAction("&Thumbnail") {};
		action_edit_thumbnail.setText("&Thumbnail ...");
		action_edit_thumbnail.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "edit_thumbnail.png"));

		action_view_sort_name = new MyAction("Name") {};
		action_view_sort_name.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_sort_name_0.png"));
		action_view_sort_ext = new MyAction("Ext") {};
		action_view_sort_ext.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_sort_ext_0.png"));
		action_view_sort_size = new MyAction("Size") {};
		action_view_sort_size.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_sort_size_0.png"));
		action_view_sort_date = new MyAction("Date") {};
		action_view_sort_date.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_sort_date_0.png"));
		action_file_newDir = new MyAction("&New Dir ...") {};
		action_file_newDir.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "file_newDir.png"));
		action_file_exec = new MyAction("Exec") {};
		// initializeApp looks up this id to place the launch submenu after Exec, so renaming it
		// there or here must happen together.
		action_file_exec.setId("ID_EXEC");
		action_file_exec.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "file_exec.png"));
		action_file_property = new MyAction("&Property ...") {};
		action_file_property.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "file_property.png"));
		action_view_clearCache = new MyAction("Clear Cache") {};
		action_view_clearCache.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_clearCache.png"));
		action_edit_addThumbnail = new MyAction("Add Thumbnail ...") {};
		action_edit_addThumbnail.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "edit_addThumbnail.png"));
		action_help_sysmon = new MyAction("System Monitor ...") {};
		action_help_sysmon.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "help_sysmon.png"));
		action_view_homeDir = new MyAction("Go Home") {};
		action_view_homeDir.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "view_homeDir.png"));
		action_view_hideFiles = new MyAction("Hide Files") {};
		// Starts out checked, and updateMenuState replaces this with the config value.
		action_view_hideFiles.setChecked(true);
		action_view_hideFiles.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_hideFiles.png"));
		action_file_newFile = new MyAction("New File ...") {};
		action_file_newFile.setImageDescriptor(ResourceManager.getImageDescriptor(
		    MainWindow.class, "file_newFile.png"));
		action_view_thumbnailShrink = new MyAction("Thumbnail Shrink") {};
		action_view_thumbnailShrink.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_thumbnailShrink.png"));
		action_view_thumbnailExpand = new MyAction("Thumbnail Expand") {};
		action_view_thumbnailExpand.setImageDescriptor(ResourceManager
		    .getImageDescriptor(MainWindow.class, "view_thumbnailExpand.png"));
	}

	/**
	 * Called by addMenuBar during the constructor. The File submenu must stay the first one added,
	 * because initializeApp locates it by index 0.
	 */
	@Override
	protected MenuManager createMenuManager() {
		MenuManager menuManager = new MenuManager("menu");
		{
			MenuManager menuManager_file = new MenuManager("ファイル(&F)");
			menuManager.add(menuManager_file);
			menuManager_file.add(action_file_openDir);
			menuManager_file.add(action_file_newFile);
			menuManager_file.add(action_file_newDir);
			menuManager_file.add(action_file_exec);
			menuManager_file.add(action_file_property);
			menuManager_file.add(new Separator());
			menuManager_file.add(action_file_exit);
		}
		{
			MenuManager menuManager_edit = new MenuManager("編集(&E)");
			menuManager.add(menuManager_edit);
			menuManager_edit.add(action_edit_cut);
			menuManager_edit.add(action_edit_copy);
			menuManager_edit.add(action_edit_paste);
			menuManager_edit.add(new Separator());
			menuManager_edit.add(action_edit_delete);
			menuManager_edit.add(action_edit_rename);
			menuManager_edit.add(new Separator());
			menuManager_edit.add(action_edit_bookmark);
			menuManager_edit.add(action_edit_thumbnail);
			menuManager_edit.add(action_edit_addThumbnail);
			menuManager_edit.add(action_edit_config);
		}
		{
			MenuManager menuManager_view = new MenuManager("表示(&V)");
			menuManager.add(menuManager_view);
			menuManager_view.add(action_view_refresh);
			menuManager_view.add(action_view_clearCache);
			menuManager_view.add(action_view_hideFiles);
			{
				MenuManager menuManager_view_sort = new MenuManager("ソート(&S)");
				menuManager_view.add(menuManager_view_sort);
				menuManager_view_sort.add(action_view_sort_name);
				menuManager_view_sort.add(action_view_sort_ext);
				menuManager_view_sort.add(action_view_sort_size);
				menuManager_view_sort.add(action_view_sort_date);
			}
			menuManager_view.add(action_view_homeDir);
			menuManager_view.add(new Separator());
			menuManager_view.add(action_view_listMode);
			menuManager_view.add(action_view_thumbnailMode);
			menuManager_view.add(new Separator());
			menuManager_view.add(action_view_thumbnailShrink);
			menuManager_view.add(action_view_thumbnailExpand);
			menuManager_view.add(new Separator());
			menuManager_view.add(action_view_prevDir);
			menuManager_view.add(action_view_nextDir);
			menuManager_view.add(new Separator());
			menuManager_view.add(action_view_parentDir);
			menuManager_view.add(action_view_enterChild);
		}
		{
			MenuManager menuManager_tab = new MenuManager("タブ(&T)");
			menuManager.add(menuManager_tab);
			menuManager_tab.add(action_tab_open);
			menuManager_tab.add(action_tab_close);
			menuManager_tab.add(new Separator());
			menuManager_tab.add(action_tab_prev);
			menuManager_tab.add(action_tab_next);
		}
		{
			MenuManager menuManager_help = new MenuManager("ヘルプ(&H)");
			menuManager.add(menuManager_help);
			menuManager_help.add(action_help_smSearch);
			menuManager_help.add(action_help_sysmon);
			menuManager_help.add(action_help_about);
		}
		return menuManager;
	}

	@Override
	protected ToolBarManager createToolBarManager(int style) {
		ToolBarManager toolBarManager = new ToolBarManager(style);
		toolBarManager.add(action_file_openDir);
		toolBarManager.add(action_file_exit);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_edit_cut);
		toolBarManager.add(action_edit_copy);
		toolBarManager.add(action_edit_paste);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_edit_delete);
		toolBarManager.add(action_edit_rename);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_edit_bookmark);
		toolBarManager.add(action_edit_config);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_view_hideFiles);
		toolBarManager.add(action_view_refresh);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_view_listMode);
		toolBarManager.add(action_view_thumbnailMode);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_view_prevDir);
		toolBarManager.add(action_view_nextDir);
		toolBarManager.add(action_view_parentDir);
		toolBarManager.add(new Separator());
		toolBarManager.add(action_tab_open);
		toolBarManager.add(action_tab_close);
		toolBarManager.add(action_view_sort);
		return toolBarManager;
	}

	@Override
	protected StatusLineManager createStatusLineManager() {
		StatusLineManager statusLineManager = new StatusLineManager();
		// A width of -1 tells JFace to size the item to its text instead of to a fixed number of
		// characters.
		statusFileItem = new StatusLineContributionItem("FILE_STATUS", -1);
		statusLineManager.add(statusFileItem);
		return statusLineManager;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("ComicViewerJ2");
		// Activation fires each time the window regains focus. Setup runs only the first time, but
		// focus is moved to the current list each time.
		newShell.addShellListener(new ShellAdapter() {
			public void shellActivated(ShellEvent e) {
				initializeApp();
				setupFocus();
			}
		});
	}

	/**
	 * Safe to dereference cmd here only because initializeApp runs first in the same listener.
	 * Nothing is focused when there is no current list panel.
	 */
	private void setupFocus() {
		ListPanel lp = this.cmd.getCurrentListPanel();
		if(lp != null) {
			lp.setFocus();
		}
	}

	/**
	 * Return the initial size of the window.
	 */
	@Override
	protected Point getInitialSize() {
		// This is only the starting size, and the bounds stored in the config replace it in
		// initializeApp.
		return new Point(450, 300);
	}

	@Override
	protected void initializeBounds() {
		// GTK resizes the shell while the bars are built, and Window then skips getInitialSize.
		getShell().setSize(getInitialSize());
	}
}
