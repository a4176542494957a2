/*
 * Adapts an Eclipse progress monitor so that file operations stop once the monitor reports
 * cancellation.
 */
package cvj2.file.util;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileOperationCancellerJFace implements FileOperationCanceller {
	private IProgressMonitor monitor;

	public FileOperationCancellerJFace(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public boolean isCancel() {
		return monitor.isCanceled();
	}
}
