/*
 * Adds a process-wide count of progress dialogs whose run is in progress, for any instance.
 * isRunning reports whether that count is above zero. The dialog is also widened by a configured
 * number of pixels.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Config;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class MyProgressMonitorDialog extends ProgressMonitorDialog {
	private static AtomicInteger runningCount = new AtomicInteger();
	
	/**
	 * runメソッドが実行中か。
	 * @return 実行中の場合はtrue
	 */
	public static boolean isRunning() {
		if (runningCount.get() > 0) {
			return true;
		}
		return false;
	}
	
	public MyProgressMonitorDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected Point getInitialSize() {
		Point p = super.getInitialSize();
		
		// The configured width is added to the size JFace computes.
		p.x += Config.get().getProgressMonitorDialogPlusWidth();
		
		return p;
	}

	@Override
	public void run(boolean fork, boolean cancelable,
			IRunnableWithProgress runnable) throws InvocationTargetException,
			InterruptedException {
		
		try {
			// Incremented inside the try and decremented in finally, so the count falls back even
			// when the operation throws or is interrupted; nested runs each add one.
			runningCount.incrementAndGet();
			super.run(fork, cancelable, runnable);
		}
		finally {
			runningCount.decrementAndGet();
		}
		
		
	}
	
	
}
