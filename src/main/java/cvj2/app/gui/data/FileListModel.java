/*
 * Adapts one directory's file list to GridPanel.Model, serving items in the order set by a
 * FileListSort built over the same list. Thumbnails are requested from BackgroundImageLoader. Each
 * load notification is posted to the SWT UI thread, where it is turned into a sorted index and
 * passed to every registered listener.
 */
package cvj2.app.gui.data;

import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.imgload.CachedImage;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * このアプリ専用のサムネイルグリッドデータモデル
 */
public class FileListModel implements GridPanel.Model {
	/** オリジナルのリスト */
	private FileInfoList fileList;
	/** ソートインデックス */
	private FileListSort sort;
	/** カラム定義 */
	private FileListColumn[] columns;
	/** リスナー */
	private List<GridPanel.ModelListener> listeners
		= new ArrayList<GridPanel.ModelListener>();

	/** 処理対象のフォルダ */
	private FileInfo currentDir;

	/** コンストラクタ 
	 * @param currentDir 処理対象フォルダ
	 * @param columns カラム定義
	 */
	public FileListModel(FileInfo currentDir, FileListColumn[] columns) {
		this.currentDir = currentDir;
		this.fileList = currentDir.getList();
		this.columns = columns;
		// The sort shares both the file list and the columns array with this model.
		this.sort = new FileListSort(fileList, columns);
	}
	
	/** カレントフォルダを取得 */
	public FileInfo getCurrentDir() {
		return currentDir;
	}
	
	/** オリジナルリストを取得 */
	public FileInfoList getOriginalList() {
		return fileList;
	}
	
	/** 現在のソートを取得 */
	public FileListSort getSortedList() {
		return sort;
	}
	
	public FileListColumn[] getColumns() {
		return columns;
	}
	
	public CachedImage getThumbnail(FileInfo f) {
		// A new ImageNotify is made for each request. Its callbacks only read this model's current
		// sort and listeners.
		return BackgroundImageLoader.instance().getThumbnail(f, new ImageNotify(), false);
	}
	
	private class ImageNotify implements BackgroundImageLoader.Notify {
		@Override
		public void stateChanged(final FileInfo f) {
			Log.start(f);
			// UI処理関係はすべてこの中で
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					Throwable err = null;
					for (GridPanel.ModelListener listener : listeners) {
						try {
							// find converts the file into its displayed position. It gives -1 when
							// sorted and the file is absent.
							listener.dataChanged(getSortedList().find(f));
						} catch (Throwable e) {
							Log.e(e);
							// Each error is logged, but only the last one is kept and rethrown.
							err = e;
						}
					}
					if (err != null) {
						// 全リスナーに通知してから最後のエラーを投げる
						throw new RuntimeException(err);
					}
				}
			});
		}
	}

	@Override
	public void addModelListener(GridPanel.ModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeModelListener(GridPanel.ModelListener listener) {
		listeners.remove(listener);
	}

	@Override
	public Object get(int index) {
		return sort.get(index);
	}

	@Override
	public int size() {
		// This equals sort.size(), since the sort view does not add or drop items.
		return fileList.size();
	}

}
