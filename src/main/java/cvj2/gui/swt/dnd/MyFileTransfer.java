/*
 * Carries a copy-or-move flag and a list of file-name strings through SWT drag and drop under its
 * own registered type name. javaToNative writes an int flag, then for each name an int byte length
 * followed by its bytes. nativeToJava reads the same layout back into a new MyFileTransferData.
 * Both directions hand the native step to ByteArrayTransfer, and one shared instance is exposed.
 */
package cvj2.gui.swt.dnd;

import cvj2.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * ここは完全に[おそらく]バイナリ互換性を無視した実装になっている
 * {@link FileTransfer}からのバイナリ互換性を見る場合，
 * Object内の構造を変えたり，フィールドを追加／削除/変更
 * したりすると互換性がなくなってしまう．
 * しかしローカルな使用に対してはこれでも良いと思う．
 */
public class MyFileTransfer extends ByteArrayTransfer {
	private static final String MYTYPENAME = "cbj2_my_file_transfer";
	/**
	 * Registered once at class load; getTypeIds reports this id next to the name from
	 * getTypeNames.
	 */
	private static final int MYTYPEID = registerType(MYTYPENAME);
	private static MyFileTransfer _instance = new MyFileTransfer();

	public static MyFileTransfer getInstance() {
		return _instance;
	}
	
	@Override
	public void javaToNative(final Object object, final TransferData transferData) {
		// Rejects bad objects or unsupported types; DND.error throws, so nothing below runs for
		// them.
		if (!checkMyType(object) || !isSupportedType(transferData)) {
			DND.error(DND.ERROR_INVALID_DATA);
		}
		MyFileTransferData myData = (MyFileTransferData)object;
		try {
			byte[] buffer;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteStream);
			out.writeInt(myData.isCopy ? 1 : 0);
			for (String s : myData.files) {
				// getBytes uses the default charset, as new String(name) does when reading, so
				// both ends must share it for names to round-trip.
				byte[] buff = s.getBytes();
				out.writeInt(buff.length);
				out.write(buff);
			}
			buffer = byteStream.toByteArray();
			out.close();
			super.javaToNative(buffer, transferData);
		} catch (IOException e) {
			Log.e(e);
		}
	}
	
	@Override
	public Object nativeToJava(final TransferData transferData) {
		if (!isSupportedType(transferData)) {
			return null;
		}
		byte[] buffer = (byte[])super.nativeToJava(transferData);
		if (buffer == null) {
			return null;
		}

		MyFileTransferData myData = new MyFileTransferData();
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
			DataInputStream in = new DataInputStream(byteStream);

			myData.isCopy = in.readInt() != 0;
			// Each further entry needs more than four bytes left: the length int plus at least one
			// name byte.
			while (in.available() > 4) {
				int size = in.readInt();
				// A length above 65536 aborts the whole decode, and the catch logs and returns
				// null instead of partial data.
				if (size > 64*1024) {
					throw new IOException(String.format(
							"too long filename: %d", size));
				}
				byte[] name = new byte[size];
				int readBytes = in.read(name);
				// A short read means the buffer ended before the declared length, which also
				// discards everything already decoded.
				if (readBytes != size) {
					throw new IOException(String.format(
							"size = %d, read len = %d",
							size, readBytes));
				}
				myData.files.add(new String(name));
			}
			
			in.close();
		} catch (IOException e) {
			Log.e(e);
			return null;
		}
		return myData;
	}
	
	/**
	 * null/冗長/etc な入力を省く
	 * @param object 入力
	 * @return 大丈夫なら true
	 */
	private boolean checkMyType(final Object object) {
		if (object == null) {
			return false;
		}
		// Exact class match, so subclasses are rejected too.
		if (object.getClass() != MyFileTransferData.class) {
			return false;
		}
		MyFileTransferData data = (MyFileTransferData)object;
		if (data.files == null || data.files.size() == 0) {
			return false;
		}
		for (String s : data.files) {
			if (s == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[]{ MYTYPENAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{ MYTYPEID };
	}
}
