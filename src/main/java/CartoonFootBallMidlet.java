import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class CartoonFootBallMidlet extends MIDlet {
	// [0] sound and [1] vibration: 1 on, 0 off
	int[] settings = { 1, 1 };
	Display display;
	GameCanvas canvas;
	// The sound that playSound started last, so that pause can stop it
	private Player player;

	protected void startApp() {
		display = Display.getDisplay(this);
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Plays sound n from /soccer/sound<n>.wav while sound is on. */
	void playSound(int n) {
		if (settings[0] > 0) {
			try {
				player = Manager.createPlayer(
						getClass().getResourceAsStream("/soccer/sound" + n + ".wav"), "audio/x-wav");
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Stops sound n if it is playing. */
	void pause(int n) {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
