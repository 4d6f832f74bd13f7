/*
 * Drives the main menu by keys and touches and checks the screens it opens: Options at screen 2,
 * Help at 3, About at 4, the menu at 6. The emulator starts once, and each test ends back on the
 * menu for the next. menuSelection is a static field of GameCanvas read by reflection; item 0 is
 * New Game and 4 is Exit, with 8 stepping down, 2 up and wrapping both ways.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens; each test starts and ends on the menu. */
public class MenuTest {
	@BeforeClass
	public static void start() {
		Game.startAtMenu();
	}

	static int selection() {
		return (Byte) Game.field(GameCanvas.class, "menuSelection");
	}

	/** Moves the menu's highlight to item i by keys and opens it. */
	static void open(int item) {
		// The loop ends because 8 wraps from Exit back to New Game.
		while (selection() != item) {
			Game.key('8');
		}
		Game.key('5');
	}

	@Test
	public void mainMenu() {
		while (selection() != 0) {
			Game.key('8');
		}
		Game.key('2');
		assertEquals("up from New Game wraps to Exit", 4, selection());
		Game.key('8');
		assertEquals(0, selection());
		Game.key('8');
		Game.key('5');
		assertEquals("5 opens Options", 2, Game.screen());
		Game.key('#');
		// (20, 200) misses every button, so the menu stays.
		Game.tap(20, 200);
		assertEquals("a touch beside every button", 6, Game.screen());
		// A press only highlights Help; the release on it opens the screen.
		Game.canvas.pointerPressed(100, 210);
		assertEquals("a touch highlights Help", 2, selection());
		Game.canvas.pointerReleased(100, 210);
		assertEquals("releasing on Help opens it", 3, Game.screen());
		Game.key('#');
		assertEquals("back on the menu, Help stays highlighted", 2, selection());
	}

	@Test
	public void options() {
		int[] settings = Game.midlet.settings;
		open(1);
		// In Options, 8 moves to the vibration row and 2 back to sound; each 5 flips the
		// highlighted one.
		Game.key('8');
		Game.key('5');
		assertEquals("5 flips vibration", 0, settings[1]);
		Game.key('2');
		Game.key('5');
		assertEquals("5 flips sound", 0, settings[0]);
		// Pressed on the sound toggle at y 180 but released at y 150, the touch must not count.
		Game.canvas.pointerPressed(100, 180);
		Game.canvas.pointerReleased(100, 150);
		assertEquals("a release beside the toggle", 0, settings[0]);
		// These taps turn both settings back on for later tests.
		Game.tap(100, 180);
		assertEquals("a tap flips sound", 1, settings[0]);
		Game.tap(100, 250);
		assertEquals("a tap flips vibration", 1, settings[1]);
		Game.key(-7);
		assertEquals("the soft key goes back", 6, Game.screen());
	}

	@Test
	public void help() {
		open(2);
		Image screen = Game.paint();
		// (5, 60) gives the background colour; any differing pixel on row 45 counts as text.
		int background = Game.pixel(screen, 5, 60);
		int drawn = 0;
		for (int x = 10; x < 230; x++) {
			drawn += Game.pixel(screen, x, 45) == background ? 0 : 1;
		}
		assertNotEquals("the first line of text", 0, drawn);
		Game.key(-6);
		assertEquals("the left soft key is no back key", 3, Game.screen());
		Game.key('#');
		assertEquals(6, Game.screen());
	}

	@Test
	public void about() {
		open(3);
		assertEquals(4, Game.screen());
		assertNotEquals("the about image", Game.pixel(Game.paint(), 5, 5), Game.pixel(Game.paint(), 100, 100));
		Game.canvas.pointerPressed(200, 300);
		// A release away from the back button at (200, 300) must not leave About.
		Game.canvas.pointerReleased(100, 100);
		assertEquals("a release off the back button", 4, Game.screen());
		Game.tap(200, 300);
		assertEquals("the back button goes back", 6, Game.screen());
	}
}
