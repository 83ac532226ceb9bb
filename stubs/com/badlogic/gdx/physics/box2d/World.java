// Stand-in for libGDX's World: wraps a JBox2D world; it creates bodies, steps and reports contacts to a ContactListener.
package com.badlogic.gdx.physics.box2d;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;

import com.badlogic.gdx.math.Vector2;

public class World {
	private final org.jbox2d.dynamics.World mWorld;

	public World(final Vector2 pGravity, final boolean pAllowSleep) {
		this.mWorld = new org.jbox2d.dynamics.World(Body.toVec2(pGravity));
		this.mWorld.setAllowSleep(pAllowSleep);
	}

	public Body createBody(final BodyDef pBodyDef) {
		final org.jbox2d.dynamics.BodyDef bodyDef = new org.jbox2d.dynamics.BodyDef();
		bodyDef.type = pBodyDef.type == BodyDef.BodyType.DynamicBody ? org.jbox2d.dynamics.BodyType.DYNAMIC : org.jbox2d.dynamics.BodyType.STATIC;
		bodyDef.position.set(pBodyDef.position.x, pBodyDef.position.y);
		bodyDef.angle = pBodyDef.angle;
		return new Body(this.mWorld.createBody(bodyDef));
	}

	/** The listener's callbacks run inside {@link #step}. */
	public void setContactListener(final ContactListener pContactListener) {
		this.mWorld.setContactListener(new org.jbox2d.callbacks.ContactListener() {
			@Override
			public void beginContact(final org.jbox2d.dynamics.contacts.Contact pContact) {
				// Each callback gets a new, empty Contact, so nothing about the touching bodies
				// can be read, unlike libGDX, whose Contact gives its fixtures.
				pContactListener.beginContact(new Contact());
			}

			@Override
			public void endContact(final org.jbox2d.dynamics.contacts.Contact pContact) {
				pContactListener.endContact(new Contact());
			}

			@Override
			public void preSolve(final org.jbox2d.dynamics.contacts.Contact pContact, final Manifold pOldManifold) {
				pContactListener.preSolve(new Contact());
			}

			@Override
			public void postSolve(final org.jbox2d.dynamics.contacts.Contact pContact, final ContactImpulse pImpulse) {
				pContactListener.postSolve(new Contact());
			}
		});
	}

	public void step(final float pTimeStep, final int pVelocityIterations, final int pPositionIterations) {
		this.mWorld.step(pTimeStep, pVelocityIterations, pPositionIterations);
	}
}
