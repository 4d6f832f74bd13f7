import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A menu button: its first image is shown in state 0, its second in state 1. */
public final class MenuButton {
	int x;
	int y;
	// 0 plain, 1 highlighted or pressed
	int state;
	private Image[] images = new Image[2];

	public MenuButton(int x, int y, String image, String highlightImage) {
		setPosition(x, y);
		try {
			images[0] = Image.createImage(image);
			images[1] = Image.createImage(highlightImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics g) {
		g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Presses the button when (px, py) lies on it. */
	public final boolean press(int px, int py) {
		if (px >= x && px < x + images[0].getWidth() && py >= y
				&& py < y + images[0].getHeight()) {
			state = 1;
			return true;
		}
		return false;
	}

	/** True only when the button was pressed and (px, py) still lies on it. */
	public final boolean release(int px, int py) {
		boolean hit = state == 1 && press(px, py);
		state = 0;
		return hit;
	}
}
