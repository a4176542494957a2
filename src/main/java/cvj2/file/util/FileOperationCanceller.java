/*
 * Lets long file operations poll whether the user has asked to stop.
 */
package cvj2.file.util;

public interface FileOperationCanceller {
	boolean isCancel();
}
