/*
 * On a 320 x 240 screen the game must write a notice, seen as black pixels in rows 100..199, and
 * ignore keys and touches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LandscapeTest {
	@Test
	public void landscape() {
		Game.start(320, 240);
		Image screen = Game.paint();
		int dark = 0;
		for (int y = 100; y < 200; y++) {
			for (int x = 0; x < 320; x++) {
				dark += Game.pixel(screen, x, y) == 0 ? 1 : 0;
			}
		}
		assertNotEquals("the notice is written", 0, dark);
		Game.canvas.keyPressed('5');
		Game.canvas.pointerPressed(100, 100);
		// pendingKey still 0 shows the key press was never taken.
		assertEquals("keys are ignored", 0, Game.get("pendingKey"));
		assertEquals("the splash stays", 0, Game.screen());
	}
}
