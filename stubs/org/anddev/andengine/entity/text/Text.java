// Stand-in for AndEngine's Text: a shape holding a string, sized with the font's string width and line height.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;

public class Text extends Shape {
	private final Font mFont;
	private String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.updateText(pText);
	}

	public String getText() {
		return this.mText;
	}

	/** Keeps the text and re-measures: width of the widest line, height of all lines. */
	protected void updateText(final String pText) {
		this.mText = pText;
		final int lines = pText.split("\n", -1).length;
		this.setSize(this.mFont.getStringWidth(pText), this.mFont.getLineHeight() * lines);
	}
}
