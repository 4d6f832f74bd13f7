import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws plain text in an lcdui font, for screens that the bitmap font does not serve. */
public final class TextRenderer {
	static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	/**
	 * Draws text in font from y down, word-wrapped to the width of g's clip (the screen in paint),
	 * each line centred.
	 */
	static void drawText(String text, Graphics g, int y) {
		int width = g.getClipWidth();
		int start = 0;
		while (start < text.length()) {
			// The line takes words while they fit; a word wider than the screen stands alone.
			int next = start;
			while (next < text.length()) {
				int space = text.indexOf(' ', next + 1);
				if (space < 0) {
					space = text.length();
				}
				if (next > start && font.stringWidth(text.substring(start, space)) > width) {
					break;
				}
				next = space;
			}
			g.drawString(text.substring(start, next), g.getClipX() + width / 2, y,
					Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight();
			start = next + 1;
		}
	}
}
