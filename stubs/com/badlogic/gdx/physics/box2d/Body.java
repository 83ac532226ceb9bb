// Stand-in for libGDX's Body: wraps a JBox2D body; the vectors it returns are fresh copies in metres.
package com.badlogic.gdx.physics.box2d;

import org.jbox2d.common.Vec2;

import com.badlogic.gdx.math.Vector2;

public class Body {
	private final org.jbox2d.dynamics.Body mBody;

	Body(final org.jbox2d.dynamics.Body pBody) {
		this.mBody = pBody;
	}

	/** Adds a fixture of the given JBox2D shape (metres, body coordinates) with the definition's material. */
	public void createFixture(final org.jbox2d.collision.shapes.Shape pShape, final FixtureDef pFixtureDef) {
		final org.jbox2d.dynamics.FixtureDef fixtureDef = new org.jbox2d.dynamics.FixtureDef();
		fixtureDef.shape = pShape;
		fixtureDef.density = pFixtureDef.density;
		fixtureDef.restitution = pFixtureDef.restitution;
		fixtureDef.friction = pFixtureDef.friction;
		this.mBody.createFixture(fixtureDef);
	}

	/**
	 * libGDX returns one reused vector per getter and overwrites it on the next call; here every
	 * call gives a new one.
	 */
	public Vector2 getPosition() {
		return toVector2(this.mBody.getPosition());
	}

	public float getAngle() {
		return this.mBody.getAngle();
	}

	public Vector2 getLinearVelocity() {
		return toVector2(this.mBody.getLinearVelocity());
	}

	public Vector2 getLinearVelocityFromLocalPoint(final Vector2 pLocalPoint) {
		return toVector2(this.mBody.getLinearVelocityFromLocalPoint(toVec2(pLocalPoint)));
	}

	public void setLinearVelocity(final Vector2 pVelocity) {
		this.mBody.setLinearVelocity(toVec2(pVelocity));
	}

	public void setAngularVelocity(final float pOmega) {
		this.mBody.setAngularVelocity(pOmega);
	}

	public void setTransform(final Vector2 pPosition, final float pAngle) {
		this.mBody.setTransform(toVec2(pPosition), pAngle);
	}

	public void setFixedRotation(final boolean pFixedRotation) {
		this.mBody.setFixedRotation(pFixedRotation);
	}

	public void setLinearDamping(final float pLinearDamping) {
		this.mBody.setLinearDamping(pLinearDamping);
	}

	public void setAngularDamping(final float pAngularDamping) {
		this.mBody.setAngularDamping(pAngularDamping);
	}

	static Vec2 toVec2(final Vector2 pVector) {
		return new Vec2(pVector.x, pVector.y);
	}

	private static Vector2 toVector2(final Vec2 pVec) {
		return new Vector2(pVec.x, pVec.y);
	}
}
