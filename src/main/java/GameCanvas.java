/*
 * A full-screen MIDP canvas that runs the app's screen flow on its own thread: splash, main menu,
 * options, help, about and the match. The constructor loads shared images and starts a thread
 * whose run loop advances the screen chosen by the static stateIndex, then repaints, roughly every
 * 50 ms. Key events only store a code in pendingKey, and the loop consumes it in handleInput, so a
 * key acts once per frame on the game thread. Pointer events act at once on menu buttons and on
 * MatchView fields. setState switches screens and lazily loads each screen's images and buttons,
 * so a screen can only be painted after setState has prepared it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Runnable so the canvas itself is the body of the game thread; the fields below are
 * shared between that thread and the platform's event callbacks.
 */
public final class GameCanvas extends Canvas implements Runnable {
	// ------------------------------------------------------------------------
	// Public flags and match images
	// ------------------------------------------------------------------------
	public boolean ready = false;
	/**
	 * These three are loaded in setState(6) along with the menu art and stay null until the menu
	 * is first shown.
	 */
	public Image bandImage;
	public Image resumeImage;
	public Image menuImage;
	/**
	 * The result and goal images are loaded once by the constructor; nothing in this class draws
	 * them.
	 */
	public Image gameOverImage;
	public Image goalImage;
	public Image wonImage;
	public Image loseImage;
	public Image drawImage;
	// ------------------------------------------------------------------------
	// Threading
	// ------------------------------------------------------------------------
	private Thread gameThread;
	/**
	 * Milliseconds the last frame's work took; run sleeps for whatever is left of a 50 ms budget.
	 */
	private static long frameDuration;
	/**
	 * Wall-clock time at the start of the current frame, set at the top of each loop pass.
	 */
	public static long frameStart;

	// ------------------------------------------------------------------------
	// Owning MIDlet
	// ------------------------------------------------------------------------
	private CartoonFootBallMidlet midlet;

	// ------------------------------------------------------------------------
	// Menu persistent state
	// ------------------------------------------------------------------------
	private static byte menuSelection;
	/**
	 * menuSelection (0 new game, 1 options, 2 help, 3 about, 4 exit) and this Options row index (0
	 * sound, 1 vibrate) are static, so they keep their values across screen changes; only a
	 * back-button release resets menuSelection to 0.
	 */
	private static byte optionSelection;

	// ------------------------------------------------------------------------
	// Sound / Vibrate toggles
	// ------------------------------------------------------------------------
	private boolean soundOn;
	/**
	 * Copies of midlet.settings[0] and [1], where a value above 0 means on. They are recomputed
	 * after setState, handleInput and option taps, and paint reads only these copies.
	 */
	private boolean vibrateOn;

	// ------------------------------------------------------------------------
	// Menu buttons (allocated once at state transition)
	// ------------------------------------------------------------------------
	private MenuButton newGameButton;
	/**
	 * All menu buttons and backButton stay null until setState(6) runs; their positions are set in
	 * paint, not here.
	 */
	private MenuButton optionsButton;
	private MenuButton helpButton;
	private MenuButton aboutButton;
	private MenuButton exitButton;

	/**
	 * Each options row has an on and an off button placed at the same spot; only the one matching
	 * the current setting is drawn or hit-tested.
	 */
	private MenuButton soundOnButton;
	private MenuButton soundOffButton;
	private MenuButton vibrateOnButton;
	private MenuButton vibrateOffButton;
	private MenuButton backButton;

	// ------------------------------------------------------------------------
	// Screen state & timing
	// ------------------------------------------------------------------------
	private static byte stateIndex;
	/**
	 * Counts frames only while the canvas is 240 px wide; the splash uses it for timing and it is
	 * reset to 0 on leaving the splash. stateIndex values used here: 0 splash, 2 options, 3 help,
	 * 4 about, 6 menu, 7 match.
	 */
	int frameCounter = 0;

	// ------------------------------------------------------------------------
	// Input buffering
	// ------------------------------------------------------------------------
	private int pendingKey = 0;

	// ------------------------------------------------------------------------
	// Help screen scroll
	// ------------------------------------------------------------------------
	private int scrollOffset;

	// ------------------------------------------------------------------------
	// Menu images and font
	// ------------------------------------------------------------------------
	private Image optionsImage;
	/**
	 * Also serves as the marker that setState(6) has already loaded the menu assets.
	 */
	private Image menuBackground;
	private Image menuTitle;
	/**
	 * The y of the last press on Help or About; pointerDragged compares each drag point against
	 * it.
	 */
	private int dragStartY;
	private static Image fontImage;
	/**
	 * Indexed by character code minus 0x21. The glyphs sit in 12x12 cells, sixteen to a column, as
	 * drawText's offsets show.
	 */
	private static byte[] charWidths;

	static {
		// Variable-width pixel font — each entry is the render width (px) of
		// one printable ASCII character, starting at '!' (0x21).
		charWidths = new byte[] {
				3, 4, 9, 7, 12, 9, 3, 5, 5, 7, 9, 4, 5, 3, 5, 7, 5, 7, 7, 7,
				7, 7, 7, 7, 7, 3, 4, 8, 9, 8, 6, 11, 8, 7, 8, 8, 8, 8, 8, 8,
				5, 6, 7, 6, 9, 8, 9, 7, 9, 8, 7, 7, 8, 7, 11, 7, 7, 7, 5, 5,
				5, 9, 8, 4, 7, 7, 6, 7, 7, 6, 7, 7, 3, 4, 7, 3, 9, 7, 7, 7,
				7, 5, 6, 5, 7, 7, 9, 7, 7, 6, 6, 3, 6, 9, 0, 0 };
	}
	
	/**
	 * Created on the first entry to the match and reused by every later match.
	 */
	private MatchView match;
	
	/**
	 * Holds the splash logo first; run sets it to null after the splash, so setState(4) loads the
	 * about logo into this same field.
	 */
	private Image logoImage;
	private Image splashImage;
	/**
	 * A 320x240 buffer created on the first match frame; the match is drawn into it and shown
	 * through offscreenSprite.
	 */
	private Image offscreenImage;
	private Image helpImage;
	private Sprite offscreenSprite;
	private Graphics offscreenGraphics;
	// Pointer input is ignored until the main menu has been shown
	private boolean inIntro = true;
	/**
	 * Set on each match frame by handleInput and cleared by keyReleased, so a release reaches the
	 * match only if a match frame ran since the last one.
	 */
	private boolean keyHeld;

	/**
	 * Full-screen mode is set before anything else so getWidth reports the whole display, which
	 * every 240-pixel check depends on.
	 */
	public GameCanvas(CartoonFootBallMidlet midlet) {

		setFullScreenMode(true);
		try {
			this.midlet = midlet;
			// All loads share one try, so if any image fails the exception is printed, and the
			// loads after it and the thread start are skipped.
			logoImage = Image.createImage("/soccer/logoNext.png");
			splashImage = Image.createImage("/splash.png");
			fontImage = Image.createImage("/soccer/font0.png");
			gameOverImage = Image.createImage("/soccer/game-over.png");
			goalImage = Image.createImage("/soccer/goal.png");
			wonImage = Image.createImage("/soccer/won.png");
			loseImage = Image.createImage("/soccer/lose.png");
			drawImage = Image.createImage("/soccer/match-draw.png");
			optionsImage = Image.createImage("/menu/opti.png");
			helpImage = Image.createImage("/menu/help1.png");
			
			// Set before the thread starts, so the first frame is the splash.
			stateIndex = 0;
			// run keeps looping only while gameThread still refers to the running thread.
			gameThread = new Thread(this);
			gameThread.start();
			ready = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws text with the bitmap font. Each printable byte is drawn by clipping to the glyph's
	 * cell and drawing the whole font strip shifted so that cell lands at curX,y. A newline moves
	 * down 12 px and back to x, and a space advances 4 px. Drawing stops once y passes the bottom
	 * of the caller's clip.
	 */
	public static final void drawText(String text, Graphics g, int x, int y) {
		int curX = x;
		// Bytes above 0x7F are negative as Java bytes, so the <= 0x20 test below drops them along
		// with control characters.
		byte[] chars = text.getBytes();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		for (int i = 0; i < chars.length; i++) {
			// Computed for every byte, but charWidths is read only after the printable check, so a
			// negative index never reaches it.
			int ch = chars[i] - 0x21; // index into the font strip

			switch (chars[i]) {
			case '\n':
				y += 12;
				curX = x;
				if (y > clipY + clipH) {
					// Setting i past the end finishes the loop once the clip has been restored
					// below.
					i = chars.length;
				}
				break;
			case ' ':
				curX += 4;
				break;
			default:
				// Skip characters outside printable ASCII
				if (chars[i] <= 0x20 || chars[i] > 0x7e) {
					break;
				}
				// clipRect intersects with the current clip, so a glyph never draws outside the
				// caller's clip area.
				g.clipRect(curX, y, charWidths[ch], 12);
				// For 'A' (0x41), ch is 32: column 32>>4 = 2 and row 32&15 = 0, so the strip is
				// drawn at curX-24, y and only that cell shows through the clip.
				g.drawImage(fontImage, curX - (ch >> 4) * 12, y - (ch & 15) * 12,
						Graphics.TOP | Graphics.LEFT);
				// Glyphs are followed by one pixel of spacing.
				curX += charWidths[ch] + 1;
				break;
			}
			// Restored on every pass because clipRect can only narrow the clip; without this each
			// glyph would be clipped to the one before it.
			g.setClip(clipX, clipY, clipW, clipH);
			if (y > clipY + clipH) {
				break;
			}
		}
	}

	/**
	 * Sets stateIndex, does lazy setup for the new screen, then resyncs soundOn and vibrateOn from
	 * the settings. It is called from the game thread (run, handleInput) and from pointerReleased.
	 * Entering screen 6 clears inIntro, which turns on pointer input.
	 */
	public final void setState(byte newState) {
		stateIndex = newState;
		switch (stateIndex) {
		case 2: // Options
			// Created once, on the first visit to Options; paint positions them each frame.
			if (soundOnButton == null) {
				soundOnButton = new MenuButton(0, 0, "/menu/soundon.png",
						"/menu/soundon1.png");
				soundOffButton = new MenuButton(0, 0, "/menu/soundf.png",
						"/menu/soundf1.png");
				vibrateOnButton = new MenuButton(0, 0, "/menu/vibon.png",
						"/menu/vibon1.png");
				vibrateOffButton = new MenuButton(0, 0, "/menu/viboff.png",
						"/menu/viboff1.png");
			}
			break;

		case 3: // Help
			// Lines are broken with \n because drawText does no wrapping.
			helpText = "Use key 2 and 8 to rotate a\nplayer to choose the direction\nyou want to hit the ball.\n\n"
					+ "Use the key 5 to shoot the ball.\n"
					+ "When the ball is shot/passed\nby the opponent players, You\n"
					+ "can use 'SHAKE' button to alter\nthe direction of the ball.\n\n"
					+ "The player closer to the ball\nwhile the SHAKE button is pressed\n"
					+ "will receive the ball.\n\n"
					+ "The game is time based. And if you\nscore more goals than your\n"
					+ "opponent, you win.\n\nSo, shoot " + "your way to victory!"
					+ "";
			break;

		case 4: // About
			// logoImage is null after the splash, so the about logo is loaded on the first About
			// visit and kept.
			if (logoImage == null) {
				try {
					logoImage = Image.createImage("/soccer/aboutLogo.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 6: // Menu
			System.out.println("here");
			// Screens 2 to 4 paint menuBackground and backButton, which only this branch creates;
			// the splash always moves to 6 first, so they exist by then.
			if (menuBackground == null) {
				try {
					menuBackground = Image.createImage("/menu/menuBg.png");
					menuTitle = Image.createImage("/menu/menuname.png");
					bandImage = Image.createImage("/soccer/band.png");
					resumeImage = Image.createImage("/soccer/resume.png");
					menuImage = Image.createImage("/soccer/menu.png");
					Image.createImage("/soccer/selector.png");
					newGameButton = new MenuButton(69, 216,
							"/menu/new-game.png", "/menu/newgame1.png");
					helpButton = new MenuButton(0, 0, "/menu/help1.png",
							"/menu/help.png");
					aboutButton = new MenuButton(0, 0, "/menu/abt.png",
							"/menu/abt1.png");
					exitButton = new MenuButton(0, 0, "/menu/exit1.png",
							"/menu/exit.png");
					optionsButton = new MenuButton(0, 0, "/menu/opti.png",
							"/menu/opti1.png");
					backButton = new MenuButton(180, 290, "/menu/back1.png",
							"/menu/back.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// From here on, pointer callbacks stop ignoring touches.
			inIntro = false;
			break;

		case 7: { // Game
			// The first match builds a MatchView. Later entries reset play, zero the clock and
			// both scores, and put match.state back to 1.
			if (match == null) {
				match = new MatchView(midlet);
			} else {
				match.resetPlay();
				match.elapsed = 0L;
				match.startTime = System.currentTimeMillis();
				match.pausedElapsed = 0L;
				match.timeLeft = 0L;
				match.homeScore = 0;
				match.awayScore = 0;
				match.state = 1;
				match.frameCount = 0;
			}
			break;
		}
		default:
			break;
		}
		// Runs after every state change so the toggle copies match the stored settings.
		if (midlet.settings[0] > 0) {
			soundOn = true;
		} else {
			soundOn = false;
		}
		if (midlet.settings[1] > 0) {
			vibrateOn = true;
		} else {
			vibrateOn = false;
		}
	}

	/**
	 * One pass per frame. Frame work, repaint and the sleep happen only while the canvas is 240 px
	 * wide.
	 */
	public final void run() {
		Thread self = Thread.currentThread();
		while (self == gameThread) {
			frameStart = System.currentTimeMillis();

			if (getWidth() == 240) {
				frameCounter++;
				switch (stateIndex) {
				case 0: // Splash — after a minimum time, wait for a key or time out
					// Keys are ignored for the first 50 frames. After that, a pending key or frame
					// 151 moves on to the menu; at no less than 50 ms per frame that is at least
					// about 2.5 s.
					if (frameCounter > 50) {
						if (frameCounter > 150 || pendingKey != 0) {
							pendingKey = 0;
							frameCounter = 0;
							setState((byte) 6);
							// Frees the splash logo; this also makes setState(4) load the about
							// logo later.
							logoImage = null;
						}
					}
					break;

				case 2:
				case 3:
				case 4: {
					handleInput();
					break;
				}
				case 6: {
					handleInput();

					break;
				}
				case 7: {
					handleInput();
					// The match logic runs after input is applied and before the frame is drawn
					// into the buffer.
					match.update();
					{
						if (offscreenImage == null) {
							// A landscape-shaped buffer; rotated 90 degrees it becomes 240x320 and
							// fills the portrait screen from 0,0.
							offscreenImage = Image.createImage(320, 240);
							offscreenSprite = new Sprite(offscreenImage);
							offscreenGraphics = offscreenImage.getGraphics();
						}
						match.paint(offscreenGraphics);
						offscreenSprite.setTransform(Sprite.TRANS_ROT90);
						offscreenSprite.setPosition(0, 0);
					}
					break;

				}
				}
				// repaint only schedules paint on the UI thread, which then draws whatever the
				// states and buffer hold.
				repaint();
				// Example: if the frame's work took 12 ms, the thread sleeps 38 ms; at 50 ms or
				// more it does not sleep.
				frameDuration = System.currentTimeMillis() - frameStart;
				try {
					if (frameDuration < 50) {
						Thread.sleep(50 - frameDuration);
					}
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Set by setState(3); null until Help is first opened.
	 */
	private String helpText;

	// ------------------------------------------------------------------------
	// Input handling (called each frame)
	// ------------------------------------------------------------------------

	private void handleInput() {
		// In the match, pendingKey goes to MatchView on every frame, even as 0 when no key was
		// pressed, and is then cleared.
		if (stateIndex == 7) {
			// MATCH
			keyHeld = true;
			match.handleKeyAction(pendingKey);
			pendingKey = 0;
			return;
		}

		switch (pendingKey) {
		// -7 comes from a soft key reported as 7 or -7, and from '#'.
		case -7: // BACK key — return to previous menu level
			switch (stateIndex) {
			case 2:// Options
			case 3: // Help
			case 4: // About
				this.setState((byte) 6); // → Menu
				break;
			}
			break;

		case '2': // UP — navigate selection upward
			if (stateIndex == 6) { // Menu
				// Adding 4 modulo 5 steps back one with wrap-around: 0 becomes 4.
				menuSelection = (byte) ((menuSelection + 4) % 5);
				System.out.println("sele" + menuSelection);
			}
			if (stateIndex == 2) { // Options sub-menu — focus sound row
				optionSelection = 0;
			}
			if (stateIndex == 3) { // Help — scroll up (clamp to 0)
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			}

			break;

		case '8': // DOWN — navigate selection downward
			if (stateIndex == 6) { // Menu
				// Steps forward with wrap-around: 4 becomes 0.
				menuSelection = (byte) ((menuSelection + 1) % 5);
				System.out.println("sele" + menuSelection);
			}
			if (stateIndex == 2) { // Options sub-menu — focus vibrate row
				optionSelection = 1;
			}
			if (stateIndex == 3) { // Help — scroll down (clamp to 10)
				// scrollOffset stays within 0 to 10.
				if (scrollOffset < 10) {
					scrollOffset++;
				}
			}

			pendingKey = 0;
			break;

		case '5': // FIRE / SELECT
			if (stateIndex == 6) { // Menu — activate selected item
				if (menuSelection == 0) {
					// Index 0 starts a match; setState(7) builds or resets the MatchView.
					setState((byte) 7);
				} else if (menuSelection == 4) {
					midlet.exitApp();
				} else if (menuSelection == 1) {
					setState((byte) 2); // Options
				} else if (menuSelection == 2) {
					setState((byte) 3); // Help
				} else if (menuSelection == 3) {
					setState((byte) 4); // About
				}
			} else if (stateIndex == 2) { // Options — toggle sound/vibrate
				// The toggle writes the stored setting; the copies are resynced at the end of this
				// method.
				if (optionSelection == 0) {
					if (midlet.settings[0] > 0) {
						midlet.settings[0] = 0;
						soundOn = false;
					} else {
						midlet.settings[0] = 1;
						soundOn = true;
					}
				}
				if (optionSelection == 1) {
					if (midlet.settings[1] > 0) {
						midlet.settings[1] = 0;
						vibrateOn = false;
					} else {
						midlet.settings[1] = 1;
						vibrateOn = true;
					}
				}
			}
			break;

		case '4':
		case '6':
		default:
			break;
		}

		if (midlet.settings[0] > 0) {
			soundOn = true;
		} else {
			soundOn = false;
		}
		if (midlet.settings[1] > 0) {
			vibrateOn = true;
		}
		else
		{
			vibrateOn = false;
		}
		// Cleared so one key press acts on only one frame.
		pendingKey = 0;

	}

	// ------------------------------------------------------------------------
	// Rendering
	// ------------------------------------------------------------------------

	public final void paint(Graphics g) {
		// Only portrait (240 px wide) is supported
		if (getWidth() != 240) {
			// In landscape, only a notice is drawn; run, the key handlers and the pointer handlers
			// all skip their work in this case.
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			g.setFont(TextRenderer.font);
			TextRenderer
					.drawText(
							"Landscape view is not supported. Please switch back to Portrait view",
							g, 110);
			return;
		}

		switch (stateIndex) {
		case 0: // Splash screen
			// For the first 50 frames, a white screen with the logo shows; the logo may already be
			// null by then, hence the check.
			if (frameCounter < 50) {
				// Solid white background while loading
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);
				if (logoImage != null) {
					g.drawImage(logoImage, 120, 160, Graphics.HCENTER
							| Graphics.VCENTER);
				}
			} else {
				// Show full-screen splash art
				g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
			break;

		case 2: // Options menu — sound / vibrate toggles
			g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuTitle, 33, 1, Graphics.LEFT | Graphics.TOP);
			g.drawImage(optionsImage, 57, 98, Graphics.LEFT | Graphics.TOP);
			// Both buttons of a row share a position, so whichever one is painted occupies the
			// same spot.
			soundOnButton.setPosition(39, 161);
			soundOffButton.setPosition(39, 161);
			vibrateOnButton.setPosition(39, 226);
			vibrateOffButton.setPosition(39, 226);

			if (soundOn) {
				soundOnButton.paint(g);
			} else {
				soundOffButton.paint(g);
			}
			if (vibrateOn) {
				vibrateOnButton.paint(g);
			} else {
				vibrateOffButton.paint(g);
			}

			// Draw the focused row once more in its highlighted state
			switch (optionSelection) {
			case 0:
				if (soundOn) {
					if (soundOnButton.state == 0) {
						soundOnButton.state = 1;
						soundOnButton.paint(g);
						soundOnButton.state = 0;
					}
				} else if (soundOffButton.state == 0) {
					soundOffButton.state = 1;
					soundOffButton.paint(g);
					soundOffButton.state = 0;
				}
				break;
			case 1:
				if (vibrateOn) {
					if (vibrateOnButton.state == 0) {
						vibrateOnButton.state = 1;
						vibrateOnButton.paint(g);
						vibrateOnButton.state = 0;
					}
				} else if (vibrateOffButton.state == 0) {
					vibrateOffButton.state = 1;
					vibrateOffButton.paint(g);
					vibrateOffButton.state = 0;
				}
				break;
			// Reached only when optionSelection is outside 0 and 1.
			default:
				// Restore default (unselected) button states
				if (soundOn) {
					soundOnButton.state = 0;
				} else {
					soundOffButton.state = 0;
				}
				if (vibrateOn) {
					vibrateOnButton.state = 0;
				} else {
					vibrateOffButton.state = 0;
				}
				break;
			}

			backButton.paint(g);
			break;
		case 3: // Help screen — instructions
			g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

			g.drawImage(helpImage, 120, 15, Graphics.HCENTER | Graphics.VCENTER);

			g.setColor(0, 0, 0);

			drawText(helpText, g, 10, 40);
			// Resets the clip to the full screen so the back button is not cut off by whatever
			// clip drawText left.
			g.setClip(0, 0, 240, 320);
			backButton.paint(g);
			
			break;

			
		case 4: // About screen
			g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
			// logoImage here is the about logo loaded by setState(4).
			g.drawImage(logoImage, 15, 20, Graphics.LEFT | Graphics.TOP);
			backButton.paint(g);
			break;

		case 6: // Main menu
			g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuTitle, 33, 1, Graphics.LEFT | Graphics.TOP);
		
			// Splash art is no longer needed once the menu is up
			if (menuBackground != null && splashImage != null) {
				splashImage = null;
			}
			
			// Each button's y is the previous button's y plus 45 or 38. If setPosition stores the
			// y it is given, that yields 112, 157, 195, 240 and 278.
			newGameButton.setPosition(55, 112);
			optionsButton.setPosition(55, newGameButton.y + 45);
			helpButton.setPosition(55, optionsButton.y + 38);
			aboutButton.setPosition(55, helpButton.y + 45);
			exitButton.setPosition(55, aboutButton.y + 38);

			newGameButton.paint(g);
			optionsButton.paint(g);
			helpButton.paint(g);
			aboutButton.paint(g);
			exitButton.paint(g);

			// The same overlay as on Options: the selected item is drawn again in state 1, then
			// restored.
			switch (menuSelection) {
			case 0:
				if (newGameButton.state == 0) {
					newGameButton.state = 1;
					newGameButton.paint(g);
					newGameButton.state = 0;
				}
				break;
			case 1:
				if (optionsButton.state == 0) {
					optionsButton.state = 1;
					optionsButton.paint(g);
					optionsButton.state = 0;
				}
				break;
			case 2:
				if (helpButton.state == 0) {
					helpButton.state = 1;
					helpButton.paint(g);
					helpButton.state = 0;
				}
				break;
			case 3:
				if (aboutButton.state == 0) {
					aboutButton.state = 1;
					aboutButton.paint(g);
					aboutButton.state = 0;
				}
				break;
			case 4:
				if (exitButton.state == 0) {
					exitButton.state = 1;
					exitButton.paint(g);
					exitButton.state = 0;
				}
				break;
			}

			break;

		case 7: // In-match field view
			// The sprite is null until the first match frame has run.
			if (offscreenSprite != null) {
				offscreenSprite.paint(g);
			}
			break;
		}
	}

	// ------------------------------------------------------------------------
	// MIDP event handlers — map UI events to pendingKey constants
	// ------------------------------------------------------------------------
	protected final void keyRepeated(int i) { // Repeat-key events are ignored
		// Repeats do nothing in either orientation.
		if (getWidth() != 240) {
			return;
		}
	}

	protected final void keyReleased(int i) { // Called when a key has been
		// released.
		if (getWidth() != 240) {
			return;
		}
		// Forwards at most one release per match frame in which a key was consumed; see keyHeld.
		if (7 == stateIndex && keyHeld) {
			keyHeld = false;
			match.handleKeyRelease(i);
			return;
		}
	}

	protected final void keyPressed(int key) {
		// Ignore ALL key input in landscape mode
		if (getWidth() != 240) {
			return;
		}
		// Soft keys
		if (Math.abs(key) == 6) {
			pendingKey = -6;
			return;
		}
		if (Math.abs(key) == 7) {
			pendingKey = -7;
			return;
		}

		// Number keys
		if (key == '2') { // UP
			// The KEY_NUM codes are the ASCII codes of '2', '4', '5', '6' and '8', so handleInput
			// can compare against the character literals.
			pendingKey = KEY_NUM2;
			return;
		} else if (key == '4') { // LEFT
			pendingKey = KEY_NUM4;
			return;
		} else if (key == '5') { // FIRE
			pendingKey = KEY_NUM5;
			return;
		} else if (key == '6') { // RIGHT
			pendingKey = KEY_NUM6;
			return;
		} else if (key == '8') { // DOWN
			pendingKey = KEY_NUM8;
			return;
		} else if (key == '*') { // (no-op)
			return;
		} else if (key == '#') { // acts as BACK
			pendingKey = -7;
			return;
		}

		// Platform key code → action mapping
		int gameAction = getGameAction(key);
		switch (gameAction) {
		case UP:
			pendingKey = KEY_NUM2;
			break;
		case LEFT:
			pendingKey = KEY_NUM4;
			break;
		case FIRE:
			pendingKey = KEY_NUM5;
			break;
		case RIGHT:
			pendingKey = KEY_NUM6;
			break;
		case DOWN:
			pendingKey = KEY_NUM8;
			break;
		default:
			break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// Ignore pointer input in landscape mode
		if (getWidth() != 240) {
			return;
		}
		// Touches do nothing during the splash and until setState(6) has cleared inIntro.
		if (stateIndex != 0 && !inIntro) {
			System.out.println("here");
			switch (stateIndex) {
			case 2:
				// Options screen — delegate to button press handlers
				boolean btnHit = backButton.press(x, y);
				if (!btnHit) {
					if (midlet.settings[0] > 0) {
						if (soundOnButton.press(x, y)) {
							System.out.println("snd on");
							optionSelection = 0;
						}
					} else {
						if (soundOffButton.press(x, y)) {
							System.out.println("snd off");
							optionSelection = 0;
						}
					}
					if (midlet.settings[1] > 0) {
						if (vibrateOnButton.press(x, y)) {
							System.out.println("vbt on");
							optionSelection = 1;
						}
					} else {
						if (vibrateOffButton.press(x, y)) {
							System.out.println("vbt off");
							optionSelection = 1;
						}
					}
				}
				if (midlet.settings[0] > 0) {
					soundOn = true;
				} else {
					soundOn = false;
				}
				if (midlet.settings[1] > 0) {
					vibrateOn = true;
				}
				else
				{
					vibrateOn = false;
				}
				break;

			case 3: {
				// Help screen — back button or begin drag-scroll
				backButton.press(x, y);
				// Records where a Help drag starts.
				dragStartY = y;
				backButton.press(x, y);
			}
				break;

			case 4: {
				// About screen — back button
				backButton.press(x, y);
				backButton.press(x, y);
				dragStartY = y;
				backButton.press(x, y);
			}
				break;

			case 6: // Main menu — track which item the finger is over
				// Hit-tested in list order; the first button that reports a press sets the
				// highlight.
				if (newGameButton.press(x, y)) {
					menuSelection = 0;
				} else if (optionsButton.press(x, y)) {
					menuSelection = 1;
				} else if (helpButton.press(x, y)) {
					menuSelection = 2;
				} else if (aboutButton.press(x, y)) {
					menuSelection = 3;
				} else if (exitButton.press(x, y)) {
					menuSelection = 4;
				}
				break;

			case 7: { // In-match touch
				int touchY = y;
				int touchX = x;
				// The match is drawn rotated, so map the touch into field space
				if (match.midlet.canvas.getWidth() == 240) {
					int oldY = touchY;
					touchY = match.screenHeight - touchX;
					touchX = match.screenWidth - (match.screenWidth - oldY);
				}
				switch (match.state) {
				case 0:
					// Pause area in the top corner
					if (touchX > match.screenWidth - 100 && touchY < 50) {
						match.frameCount = 0;
						match.pausedElapsed = match.elapsed;
						match.state = 4;
						return;
					}
					// Start aiming with the active player
					if (match.frameCount > 10 && match.selectedPlayer >= 0
							&& match.selectedPlayer < 5 && !match.kickCharging
							&& Math.abs(match.playerX[match.selectedPlayer] - touchX) < 50
							&& Math.abs(match.playerY[match.selectedPlayer] - touchY) < 50) {
						match.playerAngle[match.selectedPlayer] = FixedMath.angle(
								touchX, touchY, match.playerX[match.selectedPlayer],
								match.playerY[match.selectedPlayer]);
						// The >>14 implies sines and cosines scaled by 16384, so the ball is
						// placed 15 px from the player along the aim; a cosine of 16384 adds
						// exactly 15.
						match.ballX = match.playerX[match.selectedPlayer]
								+ (15 * FixedMath.cos(match.playerAngle[match.selectedPlayer]) >> 14);
						match.ballY = match.playerY[match.selectedPlayer]
								+ (15 * FixedMath.sin(match.playerAngle[match.selectedPlayer]) >> 14);
						match.ballAngle = match.playerAngle[match.selectedPlayer];
						// pointerDragged only adjusts the aim while this flag is set.
						match.pendingKick = true;
					}
					// SHAKE button area in the bottom corner
					if (match.selectedPlayer == -1 && match.frameCount > 4
							&& touchX > match.screenWidth - 100
							&& touchY > match.screenHeight - 40) {
						match.ballSpeed = match.stopSpeed;
						match.ballAngle += match.random.nextInt() % 20;
						match.frameCount = 0;
						if (match.midlet.settings[1] == 1) {
							match.midlet.display.vibrate(25);
							return;
						}
					}
					return;
				case 4:
					// Pause menu rows
					if (touchX > match.screenWidth - 107 >> 1
							&& touchX < (match.screenWidth - 107 >> 1) + 107) {
						if (touchY > 67 && touchY < 94) {
							match.menuIndex = 0;
							return;
						}
						if (touchY > 94 && touchY < 121) {
							match.menuIndex = 1;
							return;
						}
						if (touchY > 121 && touchY < 148) {
							match.menuIndex = 2;
							return;
						}
						if (touchY > 148 && touchY < 175) {
							match.menuIndex = 3;
						}
					}
					return;
				default:
					return;
				}
			}
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		// Ignore pointer input in landscape mode
		if (getWidth() != 240) {
			return;
		}
		if (stateIndex != 0 && !inIntro) {
			// Back is checked first on every screen past the splash, including the match;
			// releasing it goes to the menu with the first item selected.
			if (backButton.release(x, y)) {
				menuSelection = 0;
				setState((byte) 6);
				return;
			}

			switch (stateIndex) {
			case 2:

				// Options screen item selection on tap
				boolean btnHit = backButton.release(x, y);
				if (!btnHit) {
					if (midlet.settings[0] > 0) {
						// The visible button shows the current setting, so releasing it flips that
						// setting and updates the copy.
						if (soundOnButton.release(x, y)) {
							System.out.println("snd on");
							optionSelection = 0;
							midlet.settings[0] = 0;
							soundOn = false;
						}
					} else {
						if (soundOffButton.release(x, y)) {
							System.out.println("snd off");
							optionSelection = 0;
							midlet.settings[0] = 1;
							soundOn = true;
						}
					}
					if (midlet.settings[1] > 0) {
						if (vibrateOnButton.release(x, y)) {
							System.out.println("vbt on");
							optionSelection = 1;
							midlet.settings[1] = 0;
							vibrateOn = false;
						}
					} else {
						if (vibrateOffButton.release(x, y)) {
							System.out.println("vbt off");
							optionSelection = 1;
							midlet.settings[1] = 1;
							vibrateOn = true;
						}
					}
				}
				if (midlet.settings[0] > 0) {
					soundOn = true;
				} else {
					soundOn = false;
				}
				if (midlet.settings[1] > 0) {
					vibrateOn = true;
				}
				else
				{
					vibrateOn =false;
				}
				break;

			case 3: // Help — nothing extra needed on release
				break;

			case 4: // About — nothing extra needed on release
				break;

			case 6: { // Main menu — activate tapped button

				boolean hit = false;

				// Exit button is checked first
				if ((hit = exitButton.release(x, y))) {
					midlet.exitApp();
				}

				// If exit was tapped, skip other checks; otherwise check each
				// item
				if (!hit) {
					if ((hit = newGameButton.release(x, y))) {
						menuSelection = 0;
						// Goes through pendingKey, so the game thread's handleInput starts the
						// match with menuSelection 0 on its next frame.
						keyPressed(KEY_NUM5); // FIRE → Start game
					}
					if (!hit) {
						if ((hit = optionsButton.release(x, y))) {
							menuSelection = 1;
							setState((byte) 2); // → Options
						}
						if (!hit) {
							if ((hit = helpButton.release(x, y))) {
								menuSelection = 2;
								setState((byte) 3); // → Help
							}
							if (!hit) {
								if ((hit = aboutButton.release(x, y))) {
									menuSelection = 3;
									setState((byte) 4); // → About
								}

							}
						}

					}
				}
			}
				break;

			case 7: { // In-match — forward touch to MatchView
				// All other match releases are handled by MatchView.
				match.handlePointer(x, y);
			}
				break;
			}
		}
	}

	/**
	 * In the match, once aiming has begun, dragging re-aims the selected player and sets the shot
	 * strength. On Help, each drag event moves the scroll by one step.
	 */
	protected final void pointerDragged(int x, int y) {
		if (stateIndex != 0 && !inIntro) {
			// Ignore pointer input in landscape mode
			if (getWidth() != 240) {
				return;
			}
			// In-match — drag adjusts the aim and shot power
			if (7 == stateIndex) {
				int touchY = y;
				int touchX = x;
				// The match is drawn rotated, so map the touch into field space
				if (match.midlet.canvas.getWidth() == 240) {
					int oldY = touchY;
					touchY = match.screenHeight - touchX;
					touchX = match.screenWidth - (match.screenWidth - oldY);
				}
				switch (match.state) {
				case 0:
					if (match.frameCount > 10 && match.selectedPlayer >= 0
							&& match.selectedPlayer < 5 && !match.kickCharging
							&& match.pendingKick) {
						match.playerAngle[match.selectedPlayer] = FixedMath.angle(
								touchX, touchY, match.playerX[match.selectedPlayer],
								match.playerY[match.selectedPlayer]);
						match.ballX = match.playerX[match.selectedPlayer]
								+ (15 * FixedMath.cos(match.playerAngle[match.selectedPlayer]) >> 14);
						match.ballY = match.playerY[match.selectedPlayer]
								+ (15 * FixedMath.sin(match.playerAngle[match.selectedPlayer]) >> 14);
						// dribbleLevel is FixedMath.distance divided by 20, capped at 2. Example:
						// 50 gives 2 (capped), 30 gives 1 and 15 gives 0.
						match.dribbleLevel = FixedMath.distance(touchX, touchY,
								match.playerX[match.selectedPlayer],
								match.playerY[match.selectedPlayer],
								match.playerAngle[match.selectedPlayer]) / 20;
						if (match.dribbleLevel > 2) {
							match.dribbleLevel = 2;
						}
						match.ballAngle = match.playerAngle[match.selectedPlayer];
					}
					break;
				default:
					break;
				}
			}

			if (stateIndex == 3) {
				// Dragging below the press point lowers scrollOffset and dragging above raises it,
				// one step per event, within 0 to 10. dragStartY is not updated while dragging.
				if (y > dragStartY) {
					if (scrollOffset > 0) {
						scrollOffset--;
					}
				}
				if (y < dragStartY) {
					if (scrollOffset < 10) {
						scrollOffset++;
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------------
	// MIDP lifecycle — called when the canvas is hidden
	// ------------------------------------------------------------------------
	public final void hideNotify() {
		// Pauses the midlet in every state. In the match, the elapsed time is saved, the ball is
		// recentred if match.state is 3, and match.state is set to 4, the same state the pause
		// corner sets.
		if (7 == stateIndex) { // Game — pause and re-center the ball
			midlet.pause(1);
			match.pausedElapsed = match.elapsed;
			if (match.state == 3) {
				match.ballX = match.screenWidth >> 1;
				match.ballY = match.screenHeight >> 1;
			}
			match.state = 4; // Pause state
		} else {
			midlet.pause(1);
		}
	}
}
