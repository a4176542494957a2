/*
 * Builds the list panel's right-click menu and attaches it to the canvas. Every entry is an MI
 * item that records an action id and then passes a Command to the main window's command handler.
 * The launch submenu is built from the configured programs: the first ten get their own numbered
 * commands and access keys, and later ones share a single command identified by their index.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.window.main.MainWindowCommandHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ListPanelPopupMenu extends Menu {
	private MainWindowCommandHandler cmdHandler;
	
	public ListPanelPopupMenu(Canvas parent, MainWindowCommandHandler cmdHandler) {
		super(parent);
		this.cmdHandler = cmdHandler;
		
		new MI(this, Config.OS_NAME+"の機能で開く(&O)", Command.FILE_EXEC);
		MenuItem lmi = new MenuItem(this, SWT.CASCADE);
		lmi.setText("プログラム起動(&L)");
			Menu lm = new Menu(lmi); // サブメニュー
			lmi.setMenu(lm);
			{
				Config.LaunchProgram[] launchProgs = Config.get().getLaunchPrograms();
				for (int i = 0; i < launchProgs.length; i++) {
					// 先頭10件だけ専用コマンドとアクセスキーを割り当てる
					boolean hasId = i < 10;
					
					Config.LaunchProgram p = launchProgs[i];
					if (hasId) { // 指定可
						// The access key is (i+1)%10, so entry 0 gets 1 and entry 9 gets 0. The
						// command is found by ordinal offset from FILE_LAUNCH_0, which requires
						// the numbered launch commands to be declared in order right after it.
						new MI(lm, p.getName()+
								(hasId ? "(&"+((i+1)%10)+")" : ""),
								Command.values()[Command.FILE_LAUNCH_0.ordinal()+i]);
					} else {
						// Programs past the tenth all use FILE_LAUNCH and carry their list index
						// as the action id string, for example "12".
						new MI(lm, p.getName(), Command.FILE_LAUNCH, ""+i);
					}
				}
			}
		new MenuItem(this, SWT.SEPARATOR);
		new MI(this, "切り取り(&T)", Command.EDIT_CUT);
		new MI(this, "コピー(&C)", Command.EDIT_COPY);
		new MenuItem(this, SWT.SEPARATOR);
		new MI(this, "削除(&D)", Command.EDIT_DELETE);
		new MI(this, "名前変更(&R)", Command.EDIT_RENAME);
		new MenuItem(this, SWT.SEPARATOR);
		new MI(this, "プロパティ(&P)", Command.FILE_PROPERTY);
		parent.setMenu(this);
	}

	/** cmdHandlerの機能をコールするだけのメニューを生成 */
	private class MI extends MenuItem {
		public MI(Menu menu, String name, Command cmd) {
			this(menu, name, cmd, "");
		}
		/**
		 * The action id is set before execCmd so the handler can read it while running the
		 * command. Items built with the shorter constructor pass an empty id.
		 */
		public MI(Menu menu, String name, Command cmd, String actionId) {
			super(menu, SWT.NONE);
			super.setText(name);
			super.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					cmdHandler.setLastInvokeActionId(actionId);
					cmdHandler.execCmd(cmd);
				}
			});
		}

		/**
		 * SWT normally rejects subclasses of its widgets; the empty override allows this one.
		 */
		@Override
		protected void checkSubclass() {}
	}
	
	@Override
	protected void checkSubclass() {}
}
