/*
 * Checks the view geometry classes on their own: ZoomLevel scales a size by its level,
 * ImageLocation clamps scrolling to the image edges, and ImageRotate counts quarter turns that
 * wrap around.
 */
package cvj2.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import org.junit.Test;

/** ビューの拡大率、スクロール位置、回転の規則 */
public class ImageGeometryTest {

	@Test
	public void zoomLevelsMultiplyTheSize() {
		ZoomLevel z = new ZoomLevel();
		z.zoomIn();
		z.zoomIn();
		// Two zoomIn steps from the start turn 100x50 into 400x200, so the test expects each step
		// to double the size.
		assertEquals(new Dimension(400, 200), z.cnvSize(new Dimension(100, 50)));
		z.reset();
		// After reset, one zoomOut halves the size: 100x50 becomes 50x25.
		z.zoomOut();
		assertEquals(new Dimension(50, 25), z.cnvSize(new Dimension(100, 50)));
	}

	@Test
	public void scrollStopsAtTheEdgesAndNotWhenTheImageFits() {
		ImageLocation loc = new ImageLocation();
		Dimension display = new Dimension(800, 600);
		// 縦は収まるので動かない
		assertFalse(loc.move(0, 1, new Dimension(2000, 600), display));
		assertTrue(loc.move(1, 0, new Dimension(2000, 600), display));
		// The x position is a fraction of the scroll range, and one step reaches 400/600.
		assertEquals(400.0 / 600, loc.getLocation().x, 1e-9);
		loc.move(1, 0, new Dimension(2000, 600), display);
		// The second step is clamped at the edge, 1.0.
		assertEquals(1.0, loc.getLocation().x, 0);
		// At the edge the position cannot change, so move reports false.
		assertFalse(loc.move(1, 0, new Dimension(2000, 600), display));
	}

	@Test
	public void rotationWrapsBothWays() {
		ImageRotate r = new ImageRotate();
		r.rotate(-1);
		// Turning back one step from 0 wraps to 3, an odd turn that is not horizontal.
		assertEquals(3, r.getRotate());
		assertFalse(r.isHorizontal());
		r.rotate(1);
		assertEquals(0, r.getRotate());
		assertTrue(r.isHorizontal());
	}
}
