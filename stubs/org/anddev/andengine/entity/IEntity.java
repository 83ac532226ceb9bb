// Stand-in for AndEngine's IEntity: a node of the scene graph with position, colour, scale, rotation, children and modifiers.
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {
	IEntity getParent();

	void setParent(IEntity pParent);

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	boolean isVisible();

	void setVisible(boolean pVisible);

	float getRed();

	float getGreen();

	/**
	 * This stub has no getBlue, unlike AndEngine's IEntity, which offers getBlue alongside getRed,
	 * getGreen and getAlpha.
	 */
	float getAlpha();

	void setColor(float pRed, float pGreen, float pBlue);

	void setAlpha(float pAlpha);

	float getScaleX();

	float getScaleY();

	void setScale(float pScale);

	void setScale(float pScaleX, float pScaleY);

	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

	float getRotation();

	void setRotation(float pRotation);

	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	int getChildCount();

	IEntity getChild(int pIndex);

	IEntity getFirstChild();

	IEntity getLastChild();

	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	void detachChildren();

	void registerEntityModifier(IEntityModifier pEntityModifier);
}
