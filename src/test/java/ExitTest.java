/*
 * Key 2 moves the menu highlight up to Exit and 5 picks it, which must end the MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exit() {
		Game.startAtMenu();
		Game.key('2');
		Game.key('5');
		Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
