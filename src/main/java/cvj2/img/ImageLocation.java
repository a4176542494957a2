/*
 * Keeps a view position per axis as a ratio clamped to -1.0..1.0, with 0 meaning centred. move()
 * shifts each axis by moveRatio of the display length, measured against half of the part of the
 * image that overflows the display. ImageUtil.getImageDispLocation maps such a ratio back to a
 * pixel offset. moveRatio is static, so changing it changes the step for every instance.
 */
package cvj2.img;

import cvj2.util.Log;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * 画像位置クラス
 * <p>
 * ImageLocationクラスは画像の位置状態を保持しDisplayサイズが変更された場合でも
 * 同じ場所から表示する為に使用します。<br>
 * ImageLocationクラスで保持している画像位置の状態は画像の表示領域に対しての対応付けで
 * 内部での保持は画像の左上隅から変位ではありません。<br>
 * 内部データは左上隅=-1.0、右下隅=1.0を0として保持しています。<br>
 * 
 */
public class ImageLocation implements Cloneable {

	/** ImageLocationで使用する画像の移動比 */
	public static double moveRatio = 0.5;

	/** 画像表示位置 */
	private Point2D.Double location = new Point2D.Double();

	/**
	 * 画像表示位置取得
	 * 
	 * @return 画像表示位置
	 */
	public Point2D.Double getLocation() {
		// 画像中央を0とした表示位置算出
		return new Point2D.Double(this.location.x, this.location.y);
	}
	
	/**
	 * 画像位置リセット
	 * <p>
	 * 画像位置をリセット（画像中央）します。
	 */
	public void reset() {
		this.location.x = 0.0;
		this.location.y = 0.0;
	}

	/**
	 * 画像位置移動
	 * 
	 * @param directionH
	 *            水平移動方向
	 * @param directionV
	 *            垂直移動方向
	 * @param imageSize
	 *            画像サイズ
	 * @param displaySize
	 *            描画サイズ
	 * @return 移動した場合true記動しなかった場合false
	 */
	public boolean move(int directionH, int directionV,
			Dimension imageSize, Dimension displaySize) {

		assert (-1 <= directionH && directionH <= 1);
		assert (-1 <= directionV && directionV <= 1);

		// getLocation returns a new point, so this snapshot keeps the old values while the fields
		// are overwritten below.
		Point2D.Double old = getLocation();

		this.location.x = move(this.location.x, directionH,
				imageSize.width, displaySize.width);
		this.location.y = move(this.location.y, directionV,
				imageSize.height, displaySize.height);

		// True when either axis changed. False when both directions are 0, the image fits the
		// display on each moved axis, or the value was already clamped at that edge.
		return (old.equals(this.location) == false) ? true : false;
	}

	/**
	 * 指定した方向の画像x軸or画像y軸の絶対位置を算出します。
	 * 
	 * @param orgLocation
	 *            一つ前の画像表示位置
	 * @param direction
	 *            移動方向
	 * @param imageLength
	 *            画像サイズ
	 * @param displayLength
	 *            描画サイズ
	 * @return 画像x軸or画像y軸の絶対位置
	 */
	private double move(double orgLocation,
			int direction, int imageLength, int displayLength) {

		// 動かさなくていいよ
		if (direction == 0) {
			return orgLocation;
		}

		Log.ut_start(orgLocation, direction, imageLength, displayLength);

		// 画像サイズが描画サイズより小さい場合はそのまま
		if (imageLength <= displayLength) {
			// An image no longer than the display has nothing to scroll, so the position is left
			// as it is.
			return orgLocation;
		}

		// Example: display 800, image 2000, direction 1 gives moveLength 400 and outLength 1200,
		// so the step is 400 / 600 ≈ 0.667. From 0 the position becomes 0.667, and a second move
		// would reach 1.333, which is clamped to 1.0.
		int moveLength = direction *
				(int) (displayLength * ImageLocation.moveRatio);
		int outLength = imageLength - displayLength;

		// The -1..1 range spans the whole overflow, so one unit is half of it; outLength / 2 is
		// integer division. With a 1-pixel overflow the divisor is 0, the double division gives an
		// infinity, and the clamp turns it into ±1.0.
		double moveRatio = (double) moveLength / (outLength / 2);

		double ret = orgLocation + moveRatio;

		// 1 or -1に丸める
		ret = Math.min(1.0, ret);
		ret = Math.max(-1.0, ret);

		return ret;

	}

	@Override
	public String toString() {
		return "ImageLocation[" + this.location + "]";
	}

	@Override
	public ImageLocation clone() {

		try {

			ImageLocation ret = (ImageLocation) super.clone();
			// Point2D.Double is mutable, so the clone gets its own copy; otherwise both instances
			// would share and move the same point.
			ret.location = (Point2D.Double) this.location.clone();

			return ret;

		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
