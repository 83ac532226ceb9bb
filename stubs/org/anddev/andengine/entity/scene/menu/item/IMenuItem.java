// Stand-in for AndEngine's IMenuItem: an item of a MenuScene with an id, a place, a size and a selected state.
package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IMenuItem extends Scene.ITouchArea {
	int getID();

	/** The entity that shows this item (attached to the menu's layer). */
	IEntity getEntity();

	float getX();

	float getY();

	float getWidth();

	float getHeight();

	void setPosition(float pX, float pY);

	void setColor(float pRed, float pGreen, float pBlue);

	void onSelected();

	void onUnselected();
}
