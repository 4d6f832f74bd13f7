/*
 * On a 240 x 320 screen the game opens on screen 0 with a white corner and reaches the menu about
 * 2.5 s after a held 5, well before the 7.5 s time-out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void start() {
		Game.start(240, 320);
		long started = System.currentTimeMillis();
		assertEquals(0, Game.screen());
		assertEquals("the logo stands on white", 0xffffff, Game.pixel(Game.paint(), 2, 2));
		Game.canvas.keyPressed('5');
		Game.waitFor("the menu", () -> Game.screen() == 6);
		long took = System.currentTimeMillis() - started;
		assertTrue("a key is taken after about 2.5 s, not at the 7.5 s time-out: " + took,
				took > 2000 && took < 6000);
	}
}
