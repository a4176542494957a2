/*
 * Holds the entries of one zip folder, sorted by FileInfoZip's natural order when the list is
 * built.
 */
package cvj2.file.fs;

import java.util.Arrays;

public class FileInfoZipList extends FileInfoList {

    FileInfoZipList(FileInfoZip[] list) {
        super(sort(list));
    }

    private static FileInfo[] sort(FileInfoZip[] list) {
        // Sorts the caller's array in place before handing it to the superclass.
        Arrays.sort(list);

        return list;
    }

    @Override
    public FileInfoZip get(int i) {
        return (FileInfoZip) super.get(i);
    }
}
