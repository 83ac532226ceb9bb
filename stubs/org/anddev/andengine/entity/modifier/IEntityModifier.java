// Stand-in for AndEngine's IEntityModifier: changes a property of an entity as updates come.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public interface IEntityModifier {
	/** Advances by up to pSecondsElapsed. @return the seconds used (less than given once it finishes). */
	float onUpdate(float pSecondsElapsed, IEntity pEntity);

	boolean isFinished();

	/** Rewinds to the start. */
	void reset();
}
