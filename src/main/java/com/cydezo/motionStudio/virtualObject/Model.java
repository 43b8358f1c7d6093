package com.cydezo.motionStudio.virtualObject;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;

/**
 * Base for renderable objects: compile builds GL resources, draw renders them, and cleanup
 * releases them, all on a thread holding the GL context.
 */
public abstract class Model {
	/**
	 * Degrees per radian, about 180 divided by pi, used to convert rotation angles for glRotatef.
	 */
	protected static final float RADS2DEGS = 57.29578f;
	
	/**
	 * Sets the rendering model orientation.
	 * @param rotation Quaternion representing the rendering object orientation.
	 */
	public abstract void setOrientation(Rotation rotation);

	/**
	 * Sets the rendering model position.
	 * @param location Vector representing the rendering object position.
	 */
	public abstract void setLocation(Vector3D location);

	/**
	 * Set whether or not the model should be drawn.
	 * @param draw True draws the model, false hides it.
	 */
	public abstract void setDraw(boolean draw);

	/**
	 * Check whether or not the model should be drawn.
	 * @return True if the model should be drawn, false if not.
	 */
	public abstract boolean isDraw();

	/**
	 * Sets the color of the model.
	 * @param r Red.
	 * @param g Green.
	 * @param b Blue.
	 * @param a Alpha.
	 */
	public abstract void setColor(float r, float g, float b, float a);

	/**
	 * Draws the model in _world.
	 */
	protected abstract void draw();

	/**
	 * Builds the model as a set of vertices to be drawn.
	 */
	protected abstract void compile();

	/**
	 * Cleans up opengl artifacts.
	 */
	protected abstract void cleanup();
}
