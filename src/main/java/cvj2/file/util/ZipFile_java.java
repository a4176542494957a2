/*
 * Backs ZipFile with the JDK's java.util.zip reader.
 */
package cvj2.file.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

class ZipFile_java extends ZipFile {
	java.util.zip.ZipFile org;

	ZipFile_java(File file) throws IOException {
		// This constructor decodes entry names as UTF-8, which is why newInstance chooses it only
		// for that encoding.
		org = new java.util.zip.ZipFile(file);
	}

	@Override
	public ZipEntry getEntry(String name) {
		return org.getEntry(name);
	}

	@Override
	public Enumeration<? extends ZipEntry> entries() {
		return org.entries();
	}

	@Override
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return org.getInputStream(entry);
	}

	@Override
	public void close() throws IOException {
		org.close();
	}
}
