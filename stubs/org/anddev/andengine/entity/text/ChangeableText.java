// Stand-in for AndEngine's ChangeableText: a Text whose string can change, up to a maximum length (longer strings are cut).
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Text {
	private final int mMaxLength;

	/** The capacity is the length of the initial text. */
	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pMaxLength) {
		super(pX, pY, pFont, cut(pText, pMaxLength));
		this.mMaxLength = pMaxLength;
	}

	public void setText(final String pText) {
		this.updateText(cut(pText, this.mMaxLength));
	}

	private static String cut(final String pText, final int pMaxLength) {
		return pText.length() > pMaxLength ? pText.substring(0, pMaxLength) : pText;
	}
}
