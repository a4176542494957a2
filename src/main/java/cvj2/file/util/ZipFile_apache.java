/*
 * Backs ZipFile with Commons Compress, which decodes entry names in a chosen encoding.
 */
package cvj2.file.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

class ZipFile_apache extends ZipFile {
	org.apache.commons.compress.archivers.zip.ZipFile org;

	ZipFile_apache(File file, String encoding) throws IOException {
		org = new org.apache.commons.compress.archivers.zip.ZipFile(file, encoding);
	}

	@Override
	public ZipEntry getEntry(String name) {
		return org.getEntry(name);
	}

	@Override
	public Enumeration<ZipArchiveEntry> entries() {
		return org.getEntries();
	}

	@Override
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		// The cast means the entry must come from this same instance's getEntry or entries, and
		// not be a plain ZipEntry.
		return org.getInputStream((ZipArchiveEntry)entry);
	}

	@Override
	public void close() throws IOException {
		org.close();
	}
}
