/*
 * Static helpers for images. The first is a set of file extensions gathered once, when the class
 * loads, from the ImageLoader plugins; isImgFileName checks names against it. The others are
 * readable names for BufferedImage type codes, and reading an image's width and height through
 * ImageIO from a stream that is then rewound. The rest is layout arithmetic: centring or fitting
 * an image inside a target area, and turning a -1..1 position ratio into a top-left pixel offset.
 */
package cvj2.img;

import cvj2.file.util.FileUtil;
import cvj2.img.loader.ImageLoader;
import cvj2.img.loader.ImageLoaderPlugin;
import cvj2.util.Log;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 画像ユーティリティクラス
 */
public class ImageUtil {

	/**
	 * Filled by the static initializer and only read afterwards; entries are stored exactly as
	 * each plugin reports them.
	 */
	private static Set<String> exts = new HashSet<String>();

	static {

		for (ImageLoaderPlugin p : ImageLoader.getAllPlugins().values()) {

			for (String ext : p.getSupportExt()) {
				Log.d(p.getName(), ", ", ext);
				exts.add(ext);
			}
		}
	}

	private ImageUtil() {
	}

	/**
	 * 画像ローダーがサポートしている形式の拡張子を持っているか判定します。
	 * 
	 * @param name
	 *            拡張子を持っているかチェックするtファイル名
	 * @return ファイル名の拡張子がサポートしている拡張子の場合true そうじゃない場合はfalse
	 */
	public static boolean isImgFileName(String name) {
		
		// Index 1 is the extension part; its first character is dropped and the rest is
		// lower-cased before lookup, so an extension reported with upper-case letters never
		// matches.
		String ext = FileUtil.splitBasenameExt(name)[1];
		
		// A name with no extension is not an image; this check also keeps substring(1) below from
		// throwing on an empty string.
		if (ext.length() == 0) return false;

		return exts.contains(ext.substring(1).toLowerCase());

	}

	/**
	 * BufferedImageのTypeを示す文字列を取得します。
	 * 
	 * @param type
	 *            BufferedImageのType
	 * @return Typeを表す文字列
	 */
	public static String getBufferedImageTypeString(int type) {

		// Any int is accepted; codes not listed below give "???" instead of an exception.
		switch (type) {

		case BufferedImage.TYPE_CUSTOM:
			return "CUSTOM";

		case BufferedImage.TYPE_INT_RGB:
			return "INT_RGB";

		case BufferedImage.TYPE_INT_ARGB:
			return "INT_ARGB";

		case BufferedImage.TYPE_INT_ARGB_PRE:
			return "INT_ARGB_PRE";

		case BufferedImage.TYPE_INT_BGR:
			return "INT_BGR";

		case BufferedImage.TYPE_3BYTE_BGR:
			return "3BYTE_BGR";

		case BufferedImage.TYPE_4BYTE_ABGR:
			return "4BYTE_ABGR";

		case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			return "4BYTE_ABGR_PRE";

		case BufferedImage.TYPE_USHORT_565_RGB:
			return "USHORT_565_RGB";

		case BufferedImage.TYPE_USHORT_555_RGB:
			return "USHORT_555_RGB";

		case BufferedImage.TYPE_BYTE_GRAY:
			return "BYTE_GRAY";

		case BufferedImage.TYPE_USHORT_GRAY:
			return "USHORT_GRAY";

		case BufferedImage.TYPE_BYTE_BINARY:
			return "BYTE_BINARY";

		case BufferedImage.TYPE_BYTE_INDEXED:
			return "BYTE_INDEXED";

		default:
			return "???";
		}
	}

	/**
	 * インプットストリームから画像サイズを持つ情報を読み込みます。 <br>
	 * このメソッドはインプットストリームをリセットする為markがサポートされていなければいけません。
	 * 
	 * @param in
	 *            画像情報のインプットストリーム
	 * @return インプットストリームから読み込めた画像サイズ {@code null}の場合画像情報の読み取りに失敗したまたは未サポート
	 */
	public static synchronized Dimension readImageInfo(InputStream in) {

		// The method is synchronized on the ImageUtil class, so concurrent callers read sizes one
		// at a time.
		ImageInputStream iis = null;
		ImageReader ir = null;
		
		try {
			
			iis = ImageIO.createImageInputStream(in);
			Iterator<ImageReader> ite = ImageIO.getImageReaders(iis);

			// No ImageIO reader recognises the data; the caller gets null, the same result as a
			// read failure.
			if (ite.hasNext() == false) return null;

			// Only the first matching reader is used, and only image index 0 is measured.
			ir = ite.next();
			ir.setInput(iis);

			Dimension size = new Dimension(ir.getWidth(0), ir.getHeight(0));

			// Rewinds the caller's stream to its mark so it can be read again from the start. A
			// stream without mark support throws IOException here, and that becomes a null result.
			in.reset();

			return size;
			
		} catch (IOException e) {
			return null;
			
		} finally {
			
			// The reader and stream are released on every path, including the early null return. A
			// close failure is only logged, so it never replaces the result.
			if (ir != null) ir.dispose();
			try {
				if (iis != null) iis.close();
			} catch (IOException e) {
				Log.e(e);
			}
		}

	}

	/**
	 * 指定領域の中央に画像を表示する場合の領域を算出します。
	 * 
	 * @param imgSize
	 *            画像サイズ
	 * @param targetRect
	 *            表示する領域
	 * @return 画像を表示する領域
	 */
	public static Rectangle calcImageCenterRect(
			Dimension imgSize, Rectangle targetRect) {

		// Integer halving, for example a 101-wide target at x = 0 with a 50-wide image gives a
		// centre of 50 and rect.x = 25. An image larger than the target gets a negative offset and
		// is not clipped.
		Point center = new Point(
				targetRect.x + (targetRect.width / 2),
				targetRect.y + (targetRect.height / 2));

		// 表示位置計算
		Rectangle rect = new Rectangle();
		rect.x = center.x - (imgSize.width / 2);
		rect.width = imgSize.width;
		rect.y = center.y - (imgSize.height / 2);
		rect.height = imgSize.height;

		return rect;
	}

	/**
	 * 指定領域に画像をフィットさせる領域を算出します。
	 * 
	 * @param imgSize
	 *            画像サイズ
	 * @param targetRect
	 *            指定領域
	 * @return 画像をフィットさせる領域
	 */
	public static Rectangle calcImageFitRect(
			Dimension imgSize, Rectangle targetRect) {

		// One side of the fitted size equals the target and the other is centred. Example: a
		// 200x100 image in (0,0,400,400) fits to 400x200; the widths match, so y becomes 100 and
		// the height 200.
		Dimension targetSize = calcImageFitSize(
				imgSize, new Dimension(targetRect.width, targetRect.height));
		Rectangle ret = new Rectangle(targetRect);

		if (targetRect.width == targetSize.width) {

			ret.y += ((targetRect.height - targetSize.height) / 2);
			ret.height = targetSize.height;

		} else if (targetRect.height == targetSize.height) {

			ret.x += ((targetRect.width - targetSize.width) / 2);
			ret.width = targetSize.width;

		} else {
			throw new RuntimeException("imgSize = " + imgSize
					+ ", targetRect = " + targetRect + ", targetSize = "
					+ targetSize);
		}

		return ret;
	}

	/**
	 * 指定範囲に画像をフィットさせた場合の画像サイズを算出します。
	 * 
	 * @param imgX
	 *            画像の幅
	 * @param imgY
	 *            画像の高さ
	 * @param targetX
	 *            指定範囲の幅
	 * @param targetY
	 *            指定範囲の高さ
	 * @return フィットさせたサイズ
	 */
	public static Dimension calcImageFitSize(
			int imgX, int imgY, int targetX, int targetY) {
		return calcImageFitSize(new Dimension(imgX, imgY),
				new Dimension(targetX, targetY));
	}

	/**
	 * 指定範囲に画像をフィットさせた場合の画像サイズを算出します。
	 * 
	 * @param imgSize
	 *            画像サイズ
	 * @param targetSize
	 *            指定範囲
	 * @return フィットさせたサイズ
	 */
	public static Dimension calcImageFitSize(Dimension imgSize, Dimension targetSize) {

		// Compares height/width ratios. An image flatter than the target fills the target width,
		// otherwise the target height. d is the single scale that keeps the whole image inside,
		// and the int casts truncate the other side.
		double imgRate = (double) imgSize.height / imgSize.width;
		double targetRate = (double) targetSize.height / targetSize.width;

		double d = Math.min((double) targetSize.width / imgSize.width,
				(double) targetSize.height / imgSize.height);

		if (imgRate < targetRate) {
			return new Dimension(targetSize.width, (int) (imgSize.height * d));
		} else {
			return new Dimension((int) (imgSize.width * d), targetSize.height);
		}
	}
	
	/**
	 * 画像表示位置を取得します。<br>
	 * 画像の中央座標ではなく左上隅の座標を表します。
	 * 
	 * @param imgSize
	 *            表示サイズ
	 * @param displaySize
	 *            描画領域サイズ
	 * @param imgLocation
	 *            画像表示位置
	 * @return 画像左上隅の座標
	 */
	public static Point getImageDispLocation(Dimension imgSize, Dimension displaySize, 
			Point2D.Double imgLocation) {
		
		return new Point(getImageDispLocation(imgSize.width, displaySize.width, imgLocation.x),
				getImageDispLocation(imgSize.height, displaySize.height, imgLocation.y));
	}
	
	private static int getImageDispLocation(int imgLen, int displayLen, double location) {
		
		// 描画サイズの方が画像のサイズより大きい場合は中央寄せ
		if (imgLen <= displayLen) {
			// The image fits on this axis, so it is centred and the offset is zero or positive.
			return (displayLen - imgLen) / 2;
		}

		// 表示されていない割合計算
		// 0のときは半々なので 0.5
		double leftOutRatio = 1.0 - (1.0 + location) / 2.0;

		// Negative because the image starts before the display edge by the hidden amount; the cast
		// truncates toward zero.
		return -1 * (int) ((imgLen - displayLen) * leftOutRatio);
		 
	}
}
