/*
 * Reads the entry names of a zip file and builds a tree of FileInfoZip nodes under one
 * FileInfoZipRoot, which is cached by file. getZipEntries collects the names, including folders
 * that have no entry of their own. createFileInfoZipRoot groups the names by parent, and
 * createFileInfoZipList then builds each level recursively. findFileInfo walks the finished tree
 * to map a path to its node. Each node stores the encoding in effect when its archive was first
 * read.
 */
package cvj2.file.fs;

import cvj2.file.util.FileUtil;
import cvj2.file.util.ZipFile;
import cvj2.util.CacheMap;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FilenameUtils;

/**
 * zipの変換を行う。
 *
 */
public class FileInfoZipManager {

    /**
     * アーカイブの文字コード
     */
    public static String encoding = "MS932";
    /**
     * Built roots, keyed by archive file.
     */
    public static final CacheMap<File, FileInfoZipRoot> cache
            = new CacheMap<>(8);

    // 子はこのクラスの外部からは直接インスタンス化できないよう隠蔽する。
    // 親はすべてのサブ画像へリンクを持つ
    /**
     * 文書ファイルのルートキャッシュ
     *
     * @param file zipファイルを指すファイル
     * @return 文書ファイルがzipファイルだった場合は文書ファイルのインスタンス。
     * 失敗した場合はnull
     */
    static FileInfoZipRoot getFileInfoZipRoot(File file) {
        Log.start(file);

        assert file != null;
        // A cache hit skips reading the archive entirely.
        final FileInfoZipRoot fi = cache.get(file);
        if (fi != null) {
            return fi;
        }

        // On a read failure the warning is logged, nothing is cached and null is returned, so a
        // later call tries again.
        synchronized (FileInfo.FILE_IO_SYNC_OBJ) {
            try {
                FileInfoZipRoot fileInfoRoot = createFileInfoZipRoot(file);
                cache.put(file, fileInfoRoot);
                return fileInfoRoot;
            } catch (final IOException e) {
                Log.w(file, ": ", e.getMessage());
                return null;
            }
        }
    }

    private static FileInfoZipRoot createFileInfoZipRoot(File file)
            throws IOException {
        // Keys are simplified entry names; folders without an entry of their own map to null.
        Map<String, ZipEntry> entryMap = getZipEntries(file);

        Map<String, String> parentMap = new TreeMap<>();
        Map<String, List<String>> childsMap = new TreeMap<>();

        for (String name : entryMap.keySet()) {
            // The empty name stands for the archive root, which is nobody's child.
            if (name.length() == 0) {
                continue;
            }

            // For example, a/b/c.jpg is filed under a/b, a/b under a, and a under the empty name,
            // so childsMap holds one list per folder.
            String[] parentChild = splitParentChild(name);

            parentMap.put(name, parentChild[0]);

            List<String> childs = childsMap.get(parentChild[0]);
            if (childs == null) {
                childs = new ArrayList<>();
                childsMap.put(parentChild[0], childs);
            }
            childs.add(name);
        }

        FileInfoZipRoot zipRoot = new FileInfoZipRoot(file);

        // Building starts from the empty name, which is the key for top-level entries.
        zipRoot.zipList = createFileInfoZipList(
                "",
                zipRoot,
                file,
                entryMap,
                parentMap,
                childsMap
        );

        return zipRoot;
    }

    /**
     * Returns every entry name plus every ancestor folder, with names decoded in the current
     * encoding.
     */
    private static Map<String, ZipEntry> getZipEntries(File file)
            throws IOException {
        Map<String, ZipEntry> map = new HashMap<>();
        ZipFile zip = ZipFile.newInstance(file, encoding);

        try {
            Enumeration<? extends ZipEntry> zeEnum = zip.entries();
            while (zeEnum.hasMoreElements()) {
                ZipEntry ze = zeEnum.nextElement();
                String name = ze.getName();
                // Names are simplified first, so a/ and a fall on the same key.
                name = FileInfoZipManager.toSimpleName(name);
                map.put(name, ze);

                // 明示的なエントリのない親ディレクトリも登録する
                do {
                    // Climbs the ancestors down to the empty name and adds null for each folder
                    // not yet seen, without overwriting an entry already stored; a real entry read
                    // later replaces the null. For x/y/z.png this adds x/y, x and the empty name.
                    name = FileInfoZipManager.splitParentChild(name)[0];
                    if (map.get(name) == null) {
                        map.put(name, null);
                    }
                } while (!name.isEmpty());
            }
            return map;
        } finally {
            zip.close();
        }
    }

    /**
     * Returns null when parent is not a directory, which leaves list null on file entries.
     * Otherwise it returns the children of parentName, each built with its own subtree, depth
     * first.
     */
    private static FileInfoZipList createFileInfoZipList(
            String parentName,
            FileInfo parent,
            File rootFile,
            Map<String, ZipEntry> entryMap,
            Map<String, String> parentMap,
            Map<String, List<String>> childsMap
    ) {
        if (!parent.isDirectory()) {
            return null;
        }

        List<String> childNames = childsMap.get(parentName);

        if (childNames == null) {
            childNames = new ArrayList<>();
        }

        ArrayList<FileInfoZip> childInfos = new ArrayList<>();

        for (String childName : childNames) {

            ZipEntry ze = entryMap.get(childName);

            // The path is the archive path joined with the entry name, normalized by
            // FilenameUtils, which folds . and .. segments.
            File childFile = new File(FilenameUtils.normalize(
                    new File(rootFile, childName).getPath()
            ));

            FileInfoZip child = new FileInfoZip(childFile);

            child.isAttributeInitialized = true;
            child.exists = true;
            // A folder with no entry of its own is a directory. An explicit entry is a directory
            // if the zip marks it as one or if other names are filed under it.
            child.isDirectory
                    = (ze == null ? true
                    : ze.isDirectory() || childsMap.containsKey(childName));
            // Implicit folders get zero size and time. For real entries both come from the
            // ZipEntry, whose size is -1 when unknown.
            child.length = (ze == null ? 0 : ze.getSize());
            child.lastModified = (ze == null ? 0 : ze.getTime());
            child.zipRoot = rootFile;
            child.parent = parent;
            child.zipEntryName = childName;
            // Stored per node so that openStream uses the charset the name was decoded with.
            child.encoding = encoding;
            child.list = createFileInfoZipList(
                    childName,
                    child,
                    rootFile,
                    entryMap,
                    parentMap,
                    childsMap
            );

            childInfos.add(child);
        }

        return new FileInfoZipList(
                childInfos.toArray(new FileInfoZip[0])
        );
    }

    /**
     * Removes at most one trailing and one leading slash: /a/b/ becomes a/b.
     */
    private static String toSimpleName(String name) {
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    /**
     * Splits at the last slash into parent and child: a/b/c.jpg gives a/b and c.jpg, and c.jpg
     * gives an empty parent and c.jpg. The name must not be empty.
     */
    private static String[] splitParentChild(String name) {
        assert name.length() > 0;

        name = toSimpleName(name);

        int i = name.lastIndexOf('/');
        if (i < 0) {
            return new String[]{"", name};
        }

        return new String[]{
            name.substring(0, i),
            name.substring(i + 1, name.length())
        };
    }

    /**
     * 拡張子が.zipなら true
     *
     * @param f 非null
     */
    static boolean isZipFilename(File f) {
        // The match ignores case, so photos.ZIP qualifies; a name without an extension does not.
        final String ext = FileUtil.splitBasenameExt(f)[1];
        if (ext.length() == 0) {
            return false;
        }
        return ext.equalsIgnoreCase(".zip");
    }

    /**
     *
     * @param fileInfo
     * @param childFile 非null
     * @return (nullable)
     */
    static FileInfoZip findFileInfo(
            FileInfoZipRoot fileInfo,
            File childFile
    ) {
        // The path must be below the archive, not the archive itself.
        assert !fileInfo.getFile().equals(childFile);

        FileInfoList list = fileInfo.getList();
        assert (list instanceof FileInfoZipList);
        return findFileInfo((FileInfoZipList) list, childFile);
    }

    private static FileInfoZip findFileInfo(
            FileInfoZipList list,
            File f
    ) {
        // Descends only into children for which FileUtil.isAncestor holds for f, and returns the
        // first match found.
        for (int i = 0; i < list.size(); i++) {
            FileInfoZip child = list.get(i);
            if (FileUtil.isAncestor(child.getFile(), f)) {
                child = findFileInfo(child, f);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     *
     * @param fileInfo
     * @param f 非null
     * @return (nullable) fileInfoの子孫で、fと一致するファイルが
     * 見つかればその情報。見つからなければnull
     */
    private static FileInfoZip findFileInfo(
            FileInfoZip fileInfo,
            File f
    ) {
        // An exact path match ends the search; otherwise only directories are searched further,
        // since files have no list.
        if (fileInfo.getFile().equals(f)) {
            return fileInfo;
        }

        if (!fileInfo.isDirectory()) {
            return null;
        }

        return findFileInfo(fileInfo.getList(), f);
    }

    /**
     * 
     * @param encoding アーカイブの文字コード
     */
    public static void setEncoding(String encoding) {
        // Applies to archives opened afterwards. Roots already cached keep the names read with the
        // earlier encoding, and their entries are opened with it.
        FileInfoZipManager.encoding = encoding;
    }

}
