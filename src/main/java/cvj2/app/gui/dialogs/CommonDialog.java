/*
 * Base for dialogs that restore and keep saving their position and size in the config. The first
 * activation of the shell restores its bounds through DialogUtil. It then starts a loop that
 * writes the current bounds every 250 ms until the shell is disposed.
 */
package cvj2.app.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * ダイアログの共通スーパークラス
 *   ・位置情報を設定せずとも、コンフィグファイルの値を使用することを可能とする
 */
public abstract class CommonDialog extends Dialog {
	private boolean initialized = false;

	protected CommonDialog(Shell parentShell) {
		super(parentShell);
	}
	
	private void initializeDialog(ShellEvent e) {
		if (initialized) return;
		initialized = true;
		
		DialogUtil.setDialogBoundsFromConfig(this);
		
		saveConfigTimerExec();
	}

	// 250ms ごとに現在の位置とサイズをコンフィグへ書き込む
	private void saveConfigTimerExec() {
		// The loop ends here once the shell is gone, because no further timer is scheduled.
		if (getShell() == null || getShell().isDisposed()) return;
		
		DialogUtil.setConfigFromDialogBounds(this);
		
		getShell().getDisplay().timerExec(250, new Runnable() {
			@Override
			public void run() {
				saveConfigTimerExec();
			}
		});
	}
	
	// 最初のアクティベート時に位置合わせを行う
	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		getShell().addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				initializeDialog(e);
			}
		});
	}
}
