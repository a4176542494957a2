/*
 * Static helpers that turn SWT drag-and-drop data into readable text. To name a TransferData's
 * type, they probe a fixed list of transfer singletons in order. DND operation flags are written
 * out as a pipe-separated list.
 */
package cvj2.gui.swt.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.ui.part.EditorInputTransfer;
import org.eclipse.ui.part.PluginTransfer;

public class DndUtil {
	
	/**
	 * 使用可能な転送クラス．
	 */
	private static Transfer[] allTransfers = {
			EditorInputTransfer.getInstance(),
			FileTransfer.getInstance(),
			HTMLTransfer.getInstance(),
			ImageTransfer.getInstance(),
			LocalSelectionTransfer.getTransfer(),
			PluginTransfer.getInstance(),
			RTFTransfer.getInstance(),
			TextTransfer.getInstance(),
			URLTransfer.getInstance(),
		};
	/**
	 * インスタンスを作らせない
	 */
	private DndUtil() {
	}

	/**
	 * 使用可能な転送クラスを表す配列を返す．
	 * 
	 * @return 配列
	 */
	public static Transfer[] getAvailableTransfer() {
		// Returns the shared array itself, so a caller that writes into it changes the list that
		// toString probes.
		return allTransfers;
	}

	/**
	 * {@link TransferData#type}を文字列に変換したものを返す．
	 * 
	 * @param transferDatas 配列
	 * @return 文字列
	 */
	public static String toString(final TransferData[] transferDatas) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// An empty array gives "{}". Otherwise every entry, the last one included, is followed by
		// ", ", for example "{Text, }".
		for (TransferData d : transferDatas) {
			sb.append(toString(d));
			sb.append(", ");
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * {@link TransferData#type}を文字列に変換したものを返す．
	 * 該当する{@link Transfer}が無い場合，"???"
	 * 
	 * @param transferData 転送データ
	 * @return 文字列
	 */
	public static String toString(final TransferData transferData) {
		// The first transfer in array order whose isSupportedType accepts the data wins, so the
		// array order decides when several match.
		for (Transfer t : allTransfers) {
			if (t.isSupportedType(transferData)) {
				String s = t.getClass().getSimpleName();
				// Cuts from the last "Transfer" onward, so FileTransfer gives "File". A class name
				// without that word is returned whole.
				int index = s.lastIndexOf("Transfer");
				if (index < 0) {
					return s;
				}
				return s.substring(0, index);
			}
		}
		return "???";
	}

	/**
	 * DNDスタイルを表す文字列を返す．
	 * 
	 * @param style DNDスタイル
	 * @return 文字列
	 */
	public static String getDndStyleString(final int style) {
		if (style == DND.DROP_NONE) {
			return "NONE";
		}
		StringBuilder sb = new StringBuilder();
		// Flags are tested in the fixed order COPY, MOVE, LINK. With COPY and MOVE set, this gives
		// "COPY|MOVE" once the trailing pipe is cut below.
		if ((style & DND.DROP_COPY)!=0) {
			sb.append("COPY|");
		}
		if ((style & DND.DROP_MOVE)!=0) {
			sb.append("MOVE|");
		}
		if ((style & DND.DROP_LINK)!=0) {
			sb.append("LINK|");
		}
		// Only other bits, such as DROP_DEFAULT, are set.
		if (sb.length() == 0) {
			return "???";
		}
		return sb.substring(0, sb.length()-1);
	}


}
