/*
 * Draws with drawRegion and mirrors only for FLIP_HORIZONTAL exactly, whereas Nokia's API also
 * flips vertically and rotates.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the handset's Nokia UI API, which no registry serves: hands out DirectGraphics
 * that draw through MIDP 2 Graphics.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor,
					int manipulation) {
				int transform = Sprite.TRANS_NONE;
				if (manipulation == FLIP_HORIZONTAL) {
					transform = Sprite.TRANS_MIRROR;
				}
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
						transform, x, y, anchor);
			}
		};
	}
}
