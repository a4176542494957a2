/*
 * Tracks image rotation as a count of quarter turns kept in 0..3, stepped one quarter at a time;
 * equals and hashCode compare only that count.
 */
package cvj2.img;

public class ImageRotate implements Cloneable {
	
	/** 画像回転角度（90度単位で保持）（0-3） */
	private int rotate = 0;

	/**
	 * 画像回転
	 * 
	 * @param direction
	 *            回転方向（-1（左）or 1（右））
	 */
	public void rotate(int direction) {

		assert (direction == -1 || direction == 1);
		// Adding 4 keeps the operand non-negative before %, so rotating left from 0 gives (0 - 1 +
		// 4) % 4 = 3 instead of -1.
		this.rotate = (this.rotate + direction + 4) % 4;

	}
	
	/**
	 * 回転角度取得
	 * <p>
	 * 90度単位で回転角度を取得
	 * 
	 * @return 回転角
	 */
	public int getRotate() {
		return this.rotate;
	}
	
	/**
	 * 現在の回転角が横向きか
	 * 
	 * @return 現在の回転角が横向きか
	 */
	public boolean isHorizontal() {

		// Counts 0 and 2 (0° and 180°) keep the original orientation; 1 and 3 are quarter turns.
		if (this.rotate % 2 == 0)
			return true;
		else
			return false;

	}
	
	@Override
	public String toString() {
		return "ImageRotate[" + this.rotate + "]";
	}

	@Override
	public ImageRotate clone() {
		try {
			return (ImageRotate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof ImageRotate)) return false;
		
		if (this.rotate == ((ImageRotate)obj).rotate)
			return true;
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.rotate;
	}
	
}
