package com.cydezo.motionStudio.virtualObject;

import java.security.InvalidParameterException;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector3f;

/**
 * Class used to draw half a sphere in _world. Essentially a hemisphere.
 *
 */
public class HalfSphere {

	/**
	 * Function to correctly calculate x,y values and normals.
	 * @param x Array of x values.
	 * @param y Array of y values.
	 * @param n 2 dimensional array of normals to calculate.
	 * @param r Radius of this level of the sphere.
	 * @param h Current hight of sphere level.
	 * @param slices Total number of slices.
	 */
	private void nums(float[] x, float[] y, float[][] n, float r, float h, int slices) {
		for (int i = 0; i < slices; i++) {
			float az = 2 * (float) Math.PI * i / slices;
			
			x[i] = r * (float) Math.cos(az);
			y[i] = r * (float) Math.sin(az);
			
			Vector3f v = new Vector3f(x[i], y[i], h);
			v.normalise();
			
			n[i][0] = v.getX();
			n[i][1] = v.getY();
			n[i][2] = v.getZ();
		}
		
		// The extra slot repeats the first point so strips close the ring seamlessly; arrays need
		// length slices + 1.
		x[slices] = x[0];
		y[slices] = y[0];
		// Cloned so the closing normal does not share the array with slot zero.
		n[slices] = n[0].clone();
	}

	/**
	 * Draw the _world sphere.
	 * @param radius Radius of sphere to draw. Must be a float value > 0.
	 * @param slices Number of slices used to build the sides of the sphere. Must be >= 3.
	 * @param stacks Number of stacks the height of the sphere is split into. Must be > 0.
	 */
	public void draw(float radius, int slices, int stacks) {
		draw(radius, slices, stacks, stacks);
	}
	
	/**
	 * Draw the _world sphere.
	 * @param radius Radius of sphere to draw. Must be a float value > 0.
	 * @param slices Number of slices used to build the sides of the sphere. Must be >= 3.
	 * @param stacks Number of stacks the height of the sphere is split into. Must be > 0.
	 * @param depth Controls the "depth" of the half sphere. Must be > 0 & <= stacks.
	 */
	public void draw(float radius, int slices, int stacks, int depth) {
		if (stacks < 1) {
			throw new InvalidParameterException("Your half sphere needs at least 1 slice.");
		} else if (depth > stacks) {
			throw new InvalidParameterException("Your depth must be [1, stacks]");
		} else if (slices < 3) {
			throw new InvalidParameterException("Your half sphere needs at least 3 slices.");
		} else {
			float x[] = new float[slices + 1];
			float y[] = new float[slices + 1];
			float n[][] = new float[slices + 1][3];
			float h = 0;

			nums(x, y, n, radius, h, slices);

			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			// Each pass joins the previous ring to one at elevation pi/2 * i / stacks; with stacks
			// 10, i = 5 gives 45 degrees.
			for (int i = 1; i < depth; i++) {
				float el = (float) Math.PI / 2 * i / stacks;

				float _x[] = new float[slices + 1];
				float _y[] = new float[slices + 1];
				float _n[][] = new float[slices + 1][3];
				float _r = radius * (float) Math.cos(el);
				float _h = radius * (float) Math.sin(el);

				nums(_x, _y, _n, _r, _h, slices);

				for (int j = 0; j <= slices; j++) {
					GL11.glNormal3f(_n[j][0], _n[j][1], _n[j][2]);
					GL11.glVertex3f(_x[j], _y[j], _h);
					GL11.glNormal3f(n[j][0], n[j][1], n[j][2]);
					GL11.glVertex3f(x[j], y[j], h);
				}

				// The new ring becomes the lower edge of the next strip, and after the loop it is
				// the ring that gets closed.
				x = _x;
				y = _y;
				n = _n;

				h = _h;
			}
			GL11.glEnd();

			// With depth equal to stacks the last ring sits just below the pole, so a fan from the
			// pole point caps it.
			if (depth < stacks) {
				// Not quite full depth so close the end circle with a polygon.
				GL11.glBegin(GL11.GL_POLYGON);
			} else {
				// Full depth so close deep end with a fan.
				GL11.glBegin(GL11.GL_TRIANGLE_FAN);
				
				Vector3f v = new Vector3f(0, 0, radius);
				// Normalises to (0, 0, 1) for any positive radius.
				v.normalise();
				float[] last = new float[] { v.getX(), v.getY(), v.getZ() };
				GL11.glNormal3f(last[0], last[1], last[2]);
				GL11.glVertex3f(0, 0, radius);
			}
			
			for (int j = 0; j <= slices; j++) {
				GL11.glNormal3f(n[j][0], n[j][1], n[j][2]);
				GL11.glVertex3f(x[j], y[j], h);
			}
			GL11.glEnd();
		}
	}
}
