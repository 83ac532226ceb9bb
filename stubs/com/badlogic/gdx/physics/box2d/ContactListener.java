// Stand-in for libGDX's ContactListener: callbacks the world makes while it steps, in AndEngine's one-argument form.
package com.badlogic.gdx.physics.box2d;

public interface ContactListener {
	void beginContact(Contact pContact);

	void endContact(Contact pContact);

	void preSolve(Contact pContact);

	void postSolve(Contact pContact);
}
