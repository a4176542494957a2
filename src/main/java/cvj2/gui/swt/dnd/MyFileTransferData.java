package cvj2.gui.swt.dnd;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link MyFileTransfer}の中身．
 * いわゆるコンテナクラス．
 */
public class MyFileTransferData {
	/**
	 * 複製か移動か
	 */
	public boolean isCopy;
	/**
	 * ファイル群
	 */
	public List<String> files;

	/**
	 * デフォルトコンストラクタ．
	 * ファイル群を空のリストで初期化する．
	 */
	public MyFileTransferData() {
		// This constructor and the array one create their own list, so files is never null through
		// them.
		files = new ArrayList<String>();
	}
	
	/**
	 * フィールドに値を設定しつつ初期化する．
	 * @param isCopy 複製か移動か
	 * @param files ファイル群
	 */
	public MyFileTransferData(final boolean isCopy, final List<String> files) {
		this.isCopy = isCopy;
		// Keeps the caller's list itself; later changes to it show up here.
		this.files = files;
	}

	
	/**
	 * フィールドに値を設定しつつ初期化する．
	 * @param isCopy 複製か移動か
	 * @param files ファイル群
	 */
	public MyFileTransferData(final boolean isCopy, final String[] files) {
		this();
		this.isCopy = isCopy;
		for (String s : files) {
			this.files.add(s);
		}
	}
	
	/**
	 * 文字列に変換する．"COPY:"または"MOVE:"にファイル群が続く．
	 * @return 文字列
	 */
	@Override
	public String toString() {
		// For example "COPY:[a.txt, b.txt]".
		return (isCopy ? "COPY" : "MOVE") + ":" + files;
	}
}
