// Stand-in for libGDX's Vector2: a mutable 2D vector whose operations change it in place and return it.
package com.badlogic.gdx.math;

public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(final float pX, final float pY) {
		this.x = pX;
		this.y = pY;
	}

	public Vector2(final Vector2 pVector) {
		this(pVector.x, pVector.y);
	}

	public Vector2 set(final float pX, final float pY) {
		this.x = pX;
		this.y = pY;
		return this;
	}

	public Vector2 set(final Vector2 pVector) {
		return this.set(pVector.x, pVector.y);
	}

	public Vector2 sub(final Vector2 pVector) {
		return this.set(this.x - pVector.x, this.y - pVector.y);
	}

	public Vector2 add(final float pX, final float pY) {
		return this.set(this.x + pX, this.y + pY);
	}

	public Vector2 add(final Vector2 pVector) {
		return this.add(pVector.x, pVector.y);
	}

	public Vector2 mul(final float pScalar) {
		return this.set(this.x * pScalar, this.y * pScalar);
	}

	/** Scales to length 1; the zero vector stays zero. */
	public Vector2 nor() {
		final float length = this.len();
		if (length != 0) {
			this.mul(1 / length);
		}
		return this;
	}

	public float len() {
		return (float) Math.sqrt(this.x * this.x + this.y * this.y);
	}

	public float dot(final Vector2 pVector) {
		return this.x * pVector.x + this.y * pVector.y;
	}

	@Override
	public String toString() {
		return "(" + this.x + "," + this.y + ")";
	}
}
