/*
 * Sharpens or softens an image with a 3x3 convolution whose strength is param. Zero returns the
 * input, and a failed filter logs the error and also returns the input.
 */
package cvj2.img.converter;

import cvj2.util.Log;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;
import java.awt.image.Kernel;

/** 画像の鮮鋭度を変更する */
public class ImageSharpnessConverter implements ImageConverter {
	private float param;

	/** @param param 鮮鋭度の指数。0 で変換なし。 */
	public ImageSharpnessConverter(float param) {
		this.param = param;
	}

	@Override
	public BufferedImage cnv(BufferedImage img) {
		if (param == 0)
			return img;

		// param が 0 の時は変換がないのと同じ。
		// param が小さい側が鮮鋭度が低く、大きい側が鮮鋭度が高い。
		float[] data = {
				0, -param, 0,
				-param, 1+4*param, -param,
				0, -param, 0
		};
		// The weights sum to 1 for any param, so flat areas keep their brightness; param 0.5 gives
		// a centre of 3 and four neighbours of -0.5.
		Kernel k = new Kernel(3, 3, data);

		RenderingHints rh = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		ConvolveOp cop = new ConvolveOp(k, ConvolveOp.EDGE_NO_OP, rh);
		try {
			return cop.filter(img, null);
		} catch (ImagingOpException e) {
			// 変換に失敗した場合はログに記録し、元画像を返す
			Log.e("変換失敗: ", e.getMessage());
			return img;
		}
	}
}
