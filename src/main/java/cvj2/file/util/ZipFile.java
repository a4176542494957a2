/*
 * Hides two ZIP readers behind one interface. newInstance picks the backend from the encoding used
 * for entry names.
 */
package cvj2.file.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

public abstract class ZipFile implements Closeable {
	public static ZipFile newInstance(File file, String encoding) throws IOException {
		// The JDK reader decodes names as UTF-8, and Commons Compress handles any other encoding.
		if (encoding.equals("UTF-8") || encoding.equals("UTF8")) {
			return new ZipFile_java(file);
		}
		return new ZipFile_apache(file, encoding);
	}

	public abstract ZipEntry getEntry(String name);

	public abstract Enumeration<? extends ZipEntry> entries();

	public abstract InputStream getInputStream(ZipEntry entry) throws IOException;

	@Override
	public abstract void close() throws IOException;
}
