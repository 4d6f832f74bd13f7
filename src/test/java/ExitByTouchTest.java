/*
 * Checks that Exit ends the MIDlet only on a tap at (100, 300): a press there released at (20,
 * 300) must leave the game running.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitByTouchTest {
	@Test
	public void exitByTouch() {
		Game.startAtMenu();
		Game.canvas.pointerPressed(100, 300);
		Game.canvas.pointerReleased(20, 300);
		Game.waitFrames(2);
		assertSame("a release beside Exit", Game.midlet, MIDletBridge.getCurrentMIDlet());
		Game.tap(100, 300);
		Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
