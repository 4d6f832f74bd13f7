import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator headless and drives its canvas as the phone does. */
final class Game {
	static CartoonFootBallMidlet midlet;
	static GameCanvas canvas;

	/** Starts the MIDlet on a width x height screen. */
	static void start(int width, int height) {
		Thread emulator = new Thread(() -> Headless.main(new String[] { "--resizableDevice", "" + width,
				"" + height, "--appclassloader", "system", "CartoonFootBallMidlet" }));
		emulator.setDaemon(true);
		emulator.start();
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof CartoonFootBallMidlet
				&& ((CartoonFootBallMidlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
		midlet = (CartoonFootBallMidlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
	}

	/** Starts the game on the phone's screen and waits for the main menu. */
	static void startAtMenu() {
		start(240, 320);
		key('5');
		waitFor("the menu", () -> screen() == 6);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Object field(Object owner, String name) {
		try {
			Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object get(String name) {
		return field(canvas, name);
	}

	static int screen() {
		return (Byte) get("stateIndex");
	}

	/** Presses a key, lets the game loop take it, then releases it. */
	static void key(int code) {
		canvas.keyPressed(code);
		waitFor("key " + code, () -> (Integer) get("pendingKey") == 0);
		canvas.keyReleased(code);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	/** The screen point where the rotated match shows the field point (x, y). */
	static int[] onScreen(int x, int y) {
		return new int[] { 240 - y, x };
	}

	static MatchView match() {
		return (MatchView) get("match");
	}

	/** Starts a new match from wherever the game is and waits for its kickoff. */
	static MatchView newGame() {
		if (screen() == 7) {
			canvas.hideNotify();
			while (match().menuIndex != 1) {
				key('4');
			}
			key('5');
		}
		while ((Byte) field(GameCanvas.class, "menuSelection") != 0) {
			key('2');
		}
		key('5');
		waitFor("the kickoff", () -> screen() == 7 && match().state == 0 && match().timeLeft > 0);
		return match();
	}

	/** Stops play, puts the ball free at (x, y) moving at angle with speed, and plays on. */
	static void place(int x, int y, int angle, int speed) {
		MatchView m = match();
		m.state = 4;
		waitFrames(1);
		m.selectedPlayer = -1;
		m.kickCharging = false;
		m.pendingKick = false;
		m.dribbleLevel = 0;
		m.ballX = x;
		m.ballY = y;
		m.ballAngle = angle;
		m.ballSpeed = speed;
		m.frameCount = 0;
		m.state = 0;
	}

	/** Gives the ball to player p and waits until the player may play it. */
	static MatchView giveBall(int p) {
		MatchView m = match();
		place(m.playerX[p] + 10, m.playerY[p], 0, 0);
		waitFor("player " + p + " with the ball", () -> m.selectedPlayer == p && m.frameCount > 11);
		return m;
	}

	static int frames() {
		return canvas.frameCounter;
	}

	/** Waits n frames of the game loop. */
	static void waitFrames(int n) {
		int end = frames() + n;
		waitFor(n + " frames", () -> frames() >= end);
	}

	/** Paints the canvas as the screen would show it now. */
	static Image paint() {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
