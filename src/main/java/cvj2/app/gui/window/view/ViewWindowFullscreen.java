/*
 * Borderless shell that covers the whole display and holds a single ViewPanel for fullscreen
 * viewing. It builds its own command handler in fullscreen mode and passes it to the panel, so
 * keys handled in the panel reach that handler. The closed flag keeps the two close paths apart:
 * closeViewWindowFullscreen marks the shell closed before closing it, so the shellClosed listener
 * returns early, while a close begun by the shell itself marks the flag and asks the handler to go
 * back to the main window.
 */
package cvj2.app.gui.window.view;

import cvj2.app.Main;
import cvj2.app.gui.data.FileListSortElement;
import cvj2.app.gui.widgets.ViewPanel;
import cvj2.app.gui.window.CommonApplicationWindow;
import cvj2.app.gui.window.WindowController;
import cvj2.app.gui.window.main.MainWindow;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ViewWindowFullscreen extends Shell implements CommonApplicationWindow {
	private ViewPanel viewPanel;
	private ViewWindowCommandHandler cmd;
	private boolean closed = false;
	
	public ViewWindowFullscreen(MainWindow parent) {
		// SWT.NO_TRIM removes the title bar and borders, so the bounds set later cover the whole
		// screen.
		super(Display.getCurrent(), SWT.NO_TRIM);
		addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				Log.start();
				if (isViewWindowFullscreenClosed()) { return; } // 二重の MainWindow のアクティブ化を防ぐ
				ViewWindowFullscreen.this.closed = true;
				cmd.handle_VIEW_CLOSE();
			}
		});
		
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// The handler is created before the panel because the ViewPanel constructor takes it.
		this.cmd = new ViewWindowCommandHandler(this, parent);
		this.viewPanel = new ViewPanel(this, cmd, new WindowController(parent, this));
	}
	
	/**
	 * Sizes the shell to the display bounds, opens and lays it out, sets the icon, then loads the
	 * image for the current selection.
	 */
	public void showViewWindowFullscreen() {
        Display display = Display.getCurrent();
		this.setBounds(display.getBounds());
		
		open();
		layout();
	
		getShell().setImage(Main.getAppIcon());
	
		cmd.updateViewPanelFile();
	}
	
	@Override
	public Shell getShell() { return this; }

	public void closeViewWindowFullscreen() {
		if (this.closed) { return; }
		this.closed = true;
		super.close();
	}

	public boolean isViewWindowFullscreenClosed() {
		return this.closed;
	}

	/**
	 * Only temporary messages are shown; a permanent message clears the panel's status text.
	 */
	public void setStatus(String message, boolean isTemporary) {
		viewPanel.setStatusMessage(isTemporary ? message : "");
	}
	
	// dummy ////////////////////////////////////////////////////////
	public void setStatusFileMessage(String s) {}
	public void updateMenuState(boolean thumbnailMode, FileListSortElement sort) {}
	/**
	 * There are no tabs in fullscreen; the command handler uses getViewPanel in this mode instead.
	 */
	@Override
	public CTabFolder getTabFolder() {
		throw new UnsupportedOperationException();
	}
	/**
	 * Left empty so that SWT allows Shell to be subclassed.
	 */
	protected void checkSubclass() {}
	public ViewPanel getViewPanel() {
		return viewPanel;
	}
}
