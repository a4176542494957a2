package cvj2.file.util;

import java.io.IOException;

/**
 * IOException raised by these file operations, carrying only a message.
 */
public class FileOperationException extends IOException {
	private static final long serialVersionUID = 1L;

	public FileOperationException(String msg) {
		super(msg);
	}
}
