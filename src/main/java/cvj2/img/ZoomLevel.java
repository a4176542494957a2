/*
 * Holds a signed zoom step count and turns it into a scale factor: each positive step multiplies
 * by zoomInRatio, and each negative step divides by zoomOutRatio. Both ratios are static, so
 * changing them affects every instance at once.
 */
package cvj2.img;

import java.awt.Dimension;

public class ZoomLevel implements Cloneable {
	
	/** 拡大時に実行する倍率 */
	public static double zoomInRatio = 2.0;

	/** 縮小時に実行する倍率 */
	public static double zoomOutRatio = 2.0;

	/**
	 * 画像拡大・縮小レベル 0を基準に負の値の場合は縮小、正の値の場合は拡大を表す
	 */
	private int level = 0;

	/**
	 * 指定のサイズを拡大・縮小レベルに応じたサイズに変換
	 * 
	 * @param size
	 *            サイズ
	 * @return 拡大・縮小レベルに応じたサイズ
	 */
	public Dimension cnvSize(Dimension size) {

		// Example: level -2 with the default ratios gives 0.25, so 1000x600 becomes 250x150; the
		// int casts truncate fractions.
		double ratio = getRatio();

		return new Dimension((int) (size.width * ratio),
				(int) (size.height * ratio));

	}

	public void reset() {
		this.level = 0;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	/**
	 * 現在のレベルから拡大・縮小比を取得します。
	 * @return 拡大・縮小比
	 */
	public double getRatio() {
		
		// Level 0 skips both loops and keeps the ratio at 1.0.
		double ratio = 1.0;

		if (this.level > 0) {

			// Level 3 with the default zoomInRatio gives 2 × 2 × 2 = 8.0.
			for (int i = 0; i < this.level; i++)
				ratio *= zoomInRatio;

			return ratio;

		} else {
		
			for (int i = 0; i > this.level; i--)
				ratio /= zoomOutRatio;
			
		}

		return ratio;

	}
	
	/**
	 * 拡大・縮小レベルを一段階上げます。
	 */
	public void zoomIn() {
		this.level++;
	}

	/**
	 * 拡大・縮小レベルを一段階下げます。
	 */
	public void zoomOut() {
		this.level--;
	}

	@Override
	public String toString() {
		return "ZoomLevel[" + this.level + "]";
	}

	@Override
	public ZoomLevel clone() {
		try {
			return (ZoomLevel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
}
