/*
 * Builds the image-viewer window as a JFace application window around a tab folder, with a menu
 * bar, toolbar and status line that share one set of actions. Every action is a MyAction, whose
 * run looks itself up in a command map and passes the command it finds to a command handler. Both
 * the map and the handler are static fields that initializeApp fills in when the shell is first
 * activated. That first activation also copies the main window's bounds and maximized state,
 * styles the tabs and, after a short timer, creates the first tab. Pressing the shell's close
 * button keeps the shell open and selects the main window instead.
 */
package cvj2.app.gui.window.view;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.app.command.Command;
import cvj2.app.command.CommandMapAction;
import cvj2.app.gui.data.FileListSortElement;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.window.CommonApplicationWindow;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.main.MainWindow;
import cvj2.util.Log;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 画像表示ウインドウ
 */
public class ViewWindow extends ApplicationWindow implements
		CommonApplicationWindow {
	private Action action_screen_close;
	private Action action_edit_copy;
	private Action action_edit_delete;
	private Action action_edit_rename;
	private Action action_view_fullscreen;
	private Action action_view_showImageInfo;
	private Action action_view_refresh;
	private Action action_view_prevDir;
	private Action action_view_nextDir;
	private Action action_tab_prevTab;
	private Action action_tab_nextTab;
	private Action action_image_rotate;
	private Action action_image_rotateReverse;
	private Action action_zoom_in;
	private Action action_zoom_fitToWindow;
	private Action action_zoom_originalSize;
	private Action action_zoom_out;
	private Action action_image_toggle2PageMode;
	private Action action_image_toggle2PageRL;
	private CTabFolder tabFolder;
	private StatusLineContributionItem statusFileItem;

	/**
	 * Handed to the command handler. It is null when the window is built with the no-argument
	 * constructor.
	 */
	private MainWindow parent;
	/**
	 * shellActivated fires on every activation, so this flag limits initializeApp to the first
	 * one.
	 */
	private boolean appInitialized = false;
	/** コマンドアクション(=イメージボタン)用コマンドマップ */
	private CommandMapAction actionCommandMap = new CommandMapAction();
	/**
	 * Created in initializeApp and null before the first activation.
	 */
	private ViewWindowCommandHandler cmd;


	/**
	 * Delegates to the no-argument constructor, which builds the actions and bars, and only then
	 * records the main window.
	 */
	public ViewWindow(final MainWindow parent) {
		this();
		this.parent = parent;
	}

	/**
	 * Create the application window.
	 */
	public ViewWindow() {
		// A null parent shell makes this a top-level window that is not owned by another shell.
		super(null);
		// Must come before addToolBar, addMenuBar and addStatusLine. Those methods build their
		// managers at once through the create*Manager overrides, which add the action fields, so
		// the fields have to exist by then.
		createActions();
		addToolBar(SWT.FLAT | SWT.WRAP);
		addMenuBar();
		addStatusLine();
		setExceptionHandler(new SWTExceptionHandler());
	}

	/**
	 * SWTExceptionHandler
	 */
	class SWTExceptionHandler implements
			Window.IExceptionHandler {
		@Override
		public void handleException(Throwable t) {
			// Logs the throwable, then reports it to the global handler as a fatal internal error
			// of the image window.
			Log.e(t);
			GlobalErrorHandler.instance()
					.setFatalMessage("画像ウインドウで、プログラム内部エラーが発生しました", t);
		}
	}


	/**
	 * アプリ初期化。アクティブになったときに1回だけ実行される
	 */
	private void initializeApp() {
		if (this.appInitialized)
			return;
		this.appInitialized = true;
		Log.start();
		final Config conf = Config.get();

		// UI
		getShell().setImage(Main.getAppIcon());

		// コマンド
		cmd = new ViewWindowCommandHandler(this, this.parent);
		// ショートカットキー
		actionCommandMap.add(action_screen_close, Command.VIEW_CLOSE);
		// Pairs each action with its command, as the close line above does. MyAction.run later
		// finds the command from the action instance itself.
		actionCommandMap.add(action_edit_copy, Command.EDIT_COPY);
		actionCommandMap.add(action_edit_delete, Command.EDIT_DELETE);
		actionCommandMap.add(action_edit_rename, Command.EDIT_RENAME);
		actionCommandMap.add(action_view_fullscreen,
				Command.VIEW_SWITCH_FULLSCREEN);
		actionCommandMap.add(action_view_showImageInfo,
				Command.VIEW_SHOW_IMAGE_INFO);
		actionCommandMap.add(action_view_refresh, Command.VIEW_REFRESH);
		actionCommandMap.add(action_view_prevDir, Command.VIEW_PREV_DIR);
		actionCommandMap.add(action_view_nextDir, Command.VIEW_NEXT_DIR);
		actionCommandMap.add(action_tab_prevTab, Command.TAB_PREV);
		actionCommandMap.add(action_tab_nextTab, Command.TAB_NEXT);
		actionCommandMap.add(action_image_rotate, Command.VIEW_ROTATE);
		actionCommandMap.add(action_image_rotateReverse,
				Command.VIEW_ROTATE_REVERSE);
		actionCommandMap.add(action_zoom_in, Command.VIEW_ZOOM_IN);
		actionCommandMap.add(action_zoom_fitToWindow,
				Command.VIEW_ZOOM_FIT_TO_WINDOW);
		actionCommandMap.add(action_zoom_originalSize,
				Command.VIEW_ZOOM_ORIGINAL_SIZE);
		actionCommandMap.add(action_zoom_out, Command.VIEW_ZOOM_OUT);
		actionCommandMap.add(action_image_toggle2PageMode,
				Command.VIEW_TOGGLE_2PAGE_MODE);
		actionCommandMap.add(action_image_toggle2PageRL,
				Command.VIEW_TOGGLE_2PAGE_RL);
		// MyActionの設定
		// ★アプリ全体でひとつだけのインスタンスにする
		MyAction.cmd = cmd;
		// These fields are static, so every MyAction uses the handler and map of whichever window
		// ran initializeApp last.
		MyAction.actionCommandMap = actionCommandMap;
		// コマンドマップに登録されている個数分だけShortCutKeyを登録する
		actionCommandMap.resetActionStatus(Config.get().getCmdMapView());

		// ウインドウ
		getShell().setBounds(WindowSelector.instance().getMainWindowBounds());
		// configureShell already applied these bounds, but JFace then resizes the shell from
		// getInitialSize while creating it. Applying them again here makes the window match the
		// main window.
		getShell().setMaximized(
				WindowSelector.instance().isMainWindowMaximized());

		// TabFolderのTab高さ
		getTabFolder().setTabHeight(
				getTabFolder().getTabHeight() + conf.getWindowTabHeightPlus());
		// The line above enlarges the default tab height by the configured amount, e.g. 20 + 4 =
		// 24 px.
		getTabFolder().setFont(conf.getFontTab());

		// 少し待ってから最初のタブを表示するため、タイマーを使用する
		getShell().getDisplay().timerExec(10, new Runnable() {
					@Override
					public void run() {
						// The window may be closed or disposed during the 10 ms delay, so the
						// shell is checked before the first tab is built.
						if (getShell() != null && !getShell().isDisposed()) {
							ViewWindow.this.cmd.createInitialTab();
							ViewWindow.this.cmd.updateViewPanelFile();
						}
					}
				});
	}

	/**
	 * ShellのXボタン
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		Log.start();

		// ViewWindow終了時、メインウインドウはクローズせず、(≠アプリ終了)、メインウインドウを再アクティブにする
		WindowSelector.instance().select(WindowSelector.Type.MAIN);
		// Returning false makes JFace ignore the close request, so the shell and its tabs are not
		// disposed.
		return false;
	}

	@Override
	public void setStatus(final String message, final boolean isTemporary) {
		// isTemporary is ignored, and every message goes to the standard status line. File text
		// goes to statusFileItem instead.
		super.setStatus(message);
	}

	@Override
	public void setStatusFileMessage(final String text) {
		this.statusFileItem.setText(text);
	}

	/**
	 * thumbnailMode and sort are not used here. Only the two tab actions change.
	 */
	@Override
	public void updateMenuState(final boolean thumbnailMode,
			final FileListSortElement sort) {
		// Counts the folder's tab items. Previous/next tab stay enabled only while there are
		// two or more.
		final int tabCount = getTabFolder().getItemCount();
		this.action_tab_prevTab.setEnabled(1 < tabCount);
		this.action_tab_nextTab.setEnabled(1 < tabCount);
	}

	@Override
	public CTabFolder getTabFolder() {
		return this.tabFolder;
	}


	/**
	 * Create contents of the application window.
	 *
	 * @param parent
	 */
	@Override
	protected Control createContents(final Composite parent) {
		// FillLayout stretches the single tab folder over the whole content area.
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		{
			this.tabFolder = new CTabFolder(container, SWT.BORDER | SWT.FLAT);
			// Tab titles are shortened no further than 8 characters when space runs out.
			this.tabFolder.setMinimumCharacters(8);
			this.tabFolder.setSelectionForeground(SWTResourceManager
					.getColor(SWT.COLOR_LIST_SELECTION_TEXT));
			this.tabFolder.setSelectionBackground(SWTResourceManager
					.getColor(SWT.COLOR_LIST_SELECTION));
		}

		return container;
	}

	/**
	 * MyAction
	 *
	 * 実行時、コマンドマップから自身に対応するコマンドを探して実行するアクション
	 */
	public static class MyAction extends Action {
		/**
		 * Shared by all instances and null until initializeApp assigns them, so run works only
		 * after a window has been activated once.
		 */
		static ViewWindowCommandHandler cmd;
		static CommandMapAction actionCommandMap;

		public MyAction(final String text) {
			super(text);
		}

		@Override
		public void run() {
			// findCommand looks the command up by this exact action object, which is why each
			// action field holds its own instance.
			cmd.execCmd(actionCommandMap.findCommand(this));
		}
	}

	private void createActions() {
		// Create the actions.
		this.action_screen_close = new MyAction("&Close") {
		};
		this.action_screen_close.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "file_exit.png"));
		// EDIT
		this.action_edit_copy = new MyAction("&Copy") {
		};
		this.action_edit_copy.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "edit_copy.png"));
		this.action_edit_delete = new MyAction("&Delete") {
		};
		this.action_edit_delete.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "edit_delete.png"));
		this.action_edit_rename = new MyAction("&Rename") {
		};
		this.action_edit_rename.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "edit_rename.png"));
		// VIEW
		this.action_view_fullscreen = new MyAction("&Fullscreen") {
		};
		this.action_view_fullscreen.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_fullscreen.png"));
		this.action_view_showImageInfo = new MyAction("&Show image info") {
		};
		this.action_view_showImageInfo.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_showImageInfo.png"));
		this.action_view_refresh = new MyAction("&Refresh") {
		};
		this.action_view_refresh.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_refresh.png"));
		// 前方・後方ディレクトリ
		this.action_view_prevDir = new MyAction("&Prev Dir") {
		};
		this.action_view_prevDir.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_prevDir.png"));
		this.action_view_nextDir = new MyAction("&Next Dir") {
		};
		this.action_view_nextDir.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_nextDir.png"));
		// TAB
		this.action_tab_prevTab = new MyAction("&Prev Tab") {
		};
		this.action_tab_prevTab.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "tab_prev.png"));
		this.action_tab_nextTab = new MyAction("&Next Tab") {
		};
		this.action_tab_nextTab.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "tab_next.png"));
		// IMAGE
		this.action_image_rotate = new MyAction("Rotate") {
		};
		this.action_image_rotate.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_rotate_right.png"));
		this.action_image_rotateReverse = new MyAction("Rotate Reverse") {
		};
		this.action_image_rotateReverse.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_rotate_left.png"));
		// ZOOM
		this.action_zoom_in = new MyAction("Zoom In") {
		};
		this.action_zoom_in.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_zoomIn.png"));
		this.action_zoom_fitToWindow = new MyAction("Fit to Window") {
		};
		this.action_zoom_fitToWindow.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_zoomFitToWindow.png"));
		this.action_zoom_originalSize = new MyAction("Original Size") {
		};
		this.action_zoom_originalSize.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_zoomOriginalSize.png"));
		this.action_zoom_out = new MyAction("Zoom Out") {
		};
		this.action_zoom_out.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_zoomOut.png"));
		// 2ページモード
		this.action_image_toggle2PageMode = new MyAction(
				"Toggle 2 page mode") {
		};
		this.action_image_toggle2PageMode.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_toggle2pageMode.png"));
		// 右から左へ
		this.action_image_toggle2PageRL = new MyAction(
				"Toggle 2 page Right Left") {
		};
		this.action_image_toggle2PageRL.setImageDescriptor(ResourceManager
					.getImageDescriptor(MainWindow.class, "view_toggle2PageRL.png"));
	}

	/**
	 * Create the menu manager.
	 *
	 * @return the menu manager
	 */
	@Override
	protected MenuManager createMenuManager() {
		// The menu and the toolbar hold different sets of actions. Copy appears only on the
		// toolbar, while image info, the two-page toggles and tab switching appear only in the
		// menus.
		final MenuManager menuManager = new MenuManager("menu");
		{
			final MenuManager menuManager_screen = new MenuManager("画面(&S)");
			menuManager.add(menuManager_screen);
			// 画面 > Close
			menuManager_screen.add(this.action_screen_close);
		}
		{
			final MenuManager menuManager_edit = new MenuManager("編集(&E)");
			menuManager.add(menuManager_edit);
			menuManager_edit.add(this.action_edit_delete);
			menuManager_edit.add(this.action_edit_rename);
		}
		{
			final MenuManager menuManager_view = new MenuManager("表示(&V)");
			menuManager.add(menuManager_view);
			menuManager_view.add(this.action_view_fullscreen);
			menuManager_view.add(this.action_view_showImageInfo);
			menuManager_view.add(this.action_view_refresh);
			menuManager_view.add(new Separator());
			menuManager_view.add(this.action_view_prevDir);
			menuManager_view.add(this.action_view_nextDir);
		}
		{
			final MenuManager menuManager_image = new MenuManager("画像(&I)");
			menuManager.add(menuManager_image);
			menuManager_image.add(this.action_image_rotate);
			menuManager_image.add(this.action_image_rotateReverse);
			menuManager_image.add(new Separator());
			menuManager_image.add(this.action_image_toggle2PageMode);
			menuManager_image.add(this.action_image_toggle2PageRL);
		}
		{
			final MenuManager menuManager_zoom = new MenuManager("ズーム(&Z)");
			menuManager.add(menuManager_zoom);
			menuManager_zoom.add(this.action_zoom_in);
			menuManager_zoom.add(this.action_zoom_out);
			menuManager_zoom.add(new Separator());
			menuManager_zoom.add(this.action_zoom_originalSize);
			menuManager_zoom.add(this.action_zoom_fitToWindow);
		}
		{
			final MenuManager menuManager_tab = new MenuManager("タブ(&T)");
			menuManager.add(menuManager_tab);
			menuManager_tab.add(this.action_tab_prevTab);
			menuManager_tab.add(this.action_tab_nextTab);
		}
		return menuManager;
	}

	/**
	 * Create the toolbar manager.
	 *
	 * @return the toolbar manager
	 */
	@Override
	protected ToolBarManager createToolBarManager(final int style) {
		// Separators split the buttons into groups: close, copy, delete/rename,
		// fullscreen/refresh, directory moves, rotation and zoom.
		final ToolBarManager toolBarManager = new ToolBarManager(style);
		toolBarManager.add(this.action_screen_close);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_edit_copy);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_edit_delete);
		toolBarManager.add(this.action_edit_rename);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_view_fullscreen);
		toolBarManager.add(this.action_view_refresh);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_view_prevDir);
		toolBarManager.add(this.action_view_nextDir);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_image_rotate);
		toolBarManager.add(this.action_image_rotateReverse);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_zoom_in);
		toolBarManager.add(this.action_zoom_out);
		toolBarManager.add(new Separator());
		toolBarManager.add(this.action_zoom_fitToWindow);
		toolBarManager.add(this.action_zoom_originalSize);
		return toolBarManager;
	}

	/**
	 * Create the status line manager.
	 *
	 * @return the status line manager
	 */
	@Override
	protected StatusLineManager createStatusLineManager() {
		final StatusLineManager statusLineManager = new StatusLineManager();
		// The file-status slot, whose text setStatusFileMessage replaces.
		this.statusFileItem = new StatusLineContributionItem("FILE_STATUS");
		statusLineManager.add(this.statusFileItem);
		return statusLineManager;
	}

	/**
	 * Configure the shell.
	 *
	 * @param newShell
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("ComicViewerJ2");
		// アクティブイベント
		newShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(final ShellEvent e) {
				// Runs on every activation. The appInitialized flag turns every call after the
				// first into a no-op.
				ViewWindow.this.initializeApp();
			}
		});

		// メインウインドウと同じ位置・サイズにする
		newShell.setBounds(WindowSelector.instance().getMainWindowBounds());
		// Matching the main window here is later overridden by JFace's initial sizing, so
		// initializeApp applies it again.
		newShell.setMaximized(WindowSelector.instance().isMainWindowMaximized());
	}

	/**
	 * Return the initial size of the window.
	 */
	@Override
	protected Point getInitialSize() {
		// JFace uses this size when first laying out the shell. initializeApp later replaces it
		// with the main window's bounds.
		return new Point(450, 300);
	}

}
