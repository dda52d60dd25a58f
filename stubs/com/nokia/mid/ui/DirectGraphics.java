package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the handset's Nokia UI API, which no registry serves: image drawing with a
 * manipulation.
 */
public interface DirectGraphics {

	/**
	 * Mirrors the image left to right.
	 */
	int FLIP_HORIZONTAL = 8192;

	/**
	 * Draws image at x, y. Manipulation 0 draws it as it is, FLIP_HORIZONTAL mirrored in the same
	 * place. Anchor 0 means top left.
	 */
	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
