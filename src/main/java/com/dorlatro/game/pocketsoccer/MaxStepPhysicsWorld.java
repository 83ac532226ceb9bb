package com.dorlatro.game.pocketsoccer;

import com.badlogic.gdx.math.Vector2;

import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;

/**
 * {@code MaxStepPhysicsWorld} is an extension of the {@link PhysicsWorld} 
 * that takes the maximum number of steps per second into consideration.
 * <p>
 * Each physics step is capped at the step length given by the steps per second,
 * so a long frame never advances the simulation by more than one step length.
 */
public class MaxStepPhysicsWorld extends PhysicsWorld{
	
    // ===========================================================
    // Constants
    // ===========================================================

    public static final int STEPSPERSECOND_DEFAULT = 60;

    // ===========================================================
    // Fields
    // ===========================================================

    private final float mStepLength;

    // ===========================================================
    // Constructors
    // ===========================================================

    public MaxStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep) {
        super(pGravity, pAllowSleep);
        // Step length is the reciprocal of the rate, for example 60 gives about 0.0167 s.
        // pStepsPerSecond must be positive: zero gives Infinity and disables the cap.
        this.mStepLength = 1.0f / pStepsPerSecond;
    }

    public MaxStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep, final int pVelocityIterations, final int pPositionIterations) {
        super(pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
        this.mStepLength = 1.0f / pStepsPerSecond;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // Queued runnables run before the step, so their changes to bodies take effect in this
        // frame.
        this.mRunnableHandler.onUpdate(pSecondsElapsed);

        // Only one capped step is taken per frame, and leftover time is dropped. For example, a
        // 0.05 s frame at 60 steps/s advances physics only 0.0167 s, so the simulation slows on
        // long frames.
        final float stepLength = (pSecondsElapsed < this.mStepLength) ? pSecondsElapsed : this.mStepLength;

        this.mWorld.step(stepLength, this.mVelocityIterations, this.mPositionIterations);

        // Connectors update after the step, so sprites follow the new body positions.
        this.mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
    }
}
