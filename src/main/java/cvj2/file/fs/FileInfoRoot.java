/*
 * Provides the single virtual node above every filesystem root. Its attributes are fixed in the
 * constructor, and it is its own parent. Its children are the system's filesystem roots, listed
 * anew on each getList call.
 */
package cvj2.file.fs;

import java.io.File;

/**
 * すべてのルートを含むファイル
 */
public class FileInfoRoot extends FileInfo {
    final static File ROOT_FILE = new File("<ROOT>");
    
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * access.
     */
    private static FileInfoRoot instance = new FileInfoRoot();

    static FileInfoRoot getInstance() {
        return instance;
    }

    private FileInfoRoot() {
        super(ROOT_FILE);
        // The fixed attributes mark it as an existing, empty directory, so initAttribute has
        // nothing to load.
        isAttributeInitialized = true;
        exists = true;
        isDirectory = true;
        length = 0;
        lastModified = 0;
    }

    @Override
    public String getName() {
        return "<ROOT>";
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getAbsolutePath() {
        return getName();
    }

    @Override
    public FileInfo getParent() {
        // Because it is its own parent, upward walks stop at this node.
        return this;
    }

    @Override
    public FileInfoList getList() {
        
        // The list is built on each call, so filesystem roots added later appear.
        return new FileInfoFsList(getFile(), File.listRoots());
    }

    @Override
    protected void initAttribute() {
        // 処理不要
    }

    @Override
    public boolean isImageFile() {
        return false;
    }

    @Override
    public FileInfo getArchiveRoot() {
        // The node is not inside any archive, so asking for an archive root is an error.
        throw new RuntimeException(toString());
    }
}
