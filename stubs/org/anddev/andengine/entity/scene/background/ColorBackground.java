// Stand-in for AndEngine's ColorBackground: a plain colour behind a scene (nothing is drawn, so the colour is not kept).
package org.anddev.andengine.entity.scene.background;

public class ColorBackground implements IBackground {
	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
	}
}
