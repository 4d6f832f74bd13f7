/** Trigonometry in whole degrees with fixed-point results, 16384 standing for 1.0. */
public final class FixedMath {
	static int cos(int deg) {
		return (int) Math.round(Math.cos(Math.toRadians(deg)) * 16384);
	}

	static int sin(int deg) {
		return (int) Math.round(Math.sin(Math.toRadians(deg)) * 16384);
	}

	/** The direction in 0..359 from (x1, y1) toward (x2, y2), y growing downward. */
	static int angle(int x1, int y1, int x2, int y2) {
		return ((int) Math.round(Math.toDegrees(Math.atan2(y2 - y1, x2 - x1))) + 360) % 360;
	}

	/** The distance from (x1, y1) to (x2, y2) measured along the direction deg. */
	static int distance(int x1, int y1, int x2, int y2, int deg) {
		return (x2 - x1) * cos(deg) + (y2 - y1) * sin(deg) >> 14;
	}
}
