/*
 * Checks FixedMath.angle against its own cos and sin, and that cos and sin wrap degrees outside
 * 0..359.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedMathTest {
	@Test
	public void angleStepsTowardThePointInEveryQuadrant() {
		int[][] points = { { 80, 30 }, { -30, 80 }, { -80, -30 }, { 30, -80 }, { 100, 0 }, { 0, -100 } };
		for (int[] p : points) {
			int a = FixedMath.angle(10, 20, 10 + p[0], 20 + p[1]);
			assertTrue(a >= 0 && a < 360);
			double length = Math.hypot(p[0], p[1]);
			// cos and sin of the found angle, divided by 16384, must match the unit vector toward
			// the point within 0.01.
			assertEquals(p[0] / length, FixedMath.cos(a) / 16384.0, 0.01);
			assertEquals(p[1] / length, FixedMath.sin(a) / 16384.0, 0.01);
		}
	}

	@Test
	public void negativeAndLargeAnglesWrap() {
		assertEquals(FixedMath.cos(350), FixedMath.cos(-10));
		assertEquals(FixedMath.sin(350), FixedMath.sin(-10));
		assertEquals(FixedMath.sin(10), FixedMath.sin(370));
		// sin(-90) must come out at exactly -1.0 in the 16384 scale.
		assertEquals(-16384, FixedMath.sin(-90));
	}
}
