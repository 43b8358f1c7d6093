/*
 * Draws a sword built from cylinders, disks and half spheres: compile records a gray handle, a
 * white blade core and 25 additive translucent aura layers into one display list, and draw replays
 * it at the set location and orientation. The aura color is taken from color_ at compile time, so
 * setColor shows only after cleanup and a new compile. cleanup deletes the list and hides the
 * model, and compile on a model that is already compiled only shows it again.
 */
package com.cydezo.motionStudio.virtualObject;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Cylinder;
import org.lwjgl.util.glu.Disk;
import org.lwjgl.util.vector.Vector3f;

public class LightSword extends Model {

	private boolean compiled_;
	private boolean draw_;
	private int displayListNum_;
	private Vector3f location_;
	private float orientationAngleDeg_;
	private Vector3f orientationAxis_;
	private float[] color_;
	/**
	 * When true, draw adds a 90 degree turn about the y axis on top of the orientation.
	 */
	private boolean swordVertical_;
	
	public LightSword() {
		location_ = new Vector3f();
		orientationAngleDeg_ = 0;
		orientationAxis_ = new Vector3f();
		color_ = new float[] { 0.3f, 0.3f, 1, 1 };
		compiled_ = false;
		draw_ = false;
		swordVertical_ = true;
	}

	@Override
	protected void cleanup() {
		if (compiled_) {
			GL11.glDeleteLists(displayListNum_, 1);
			compiled_ = false;
		}
		// Drawing is turned off even when nothing was compiled.
		setDraw(false);
	}
	
	public boolean isSwordVertical() {
		return swordVertical_;
	}

	/**
	 * Set which orientation the model is drawn in.
	 * @param swordVertical True to rotate the sword so that it stands up, 
	 * false to rotate it so it points toward the screen.
	 */
	public void setSwordVertical(boolean swordVertical) {
		swordVertical_ = swordVertical;
	}

	@Override
	protected void compile() {
		if (compiled_) {
			setDraw(true);
			return;
		}

		displayListNum_ = GL11.glGenLists(1);
		GL11.glNewList(displayListNum_, GL11.GL_COMPILE);
		
		Cylinder c = new Cylinder();
		Disk d = new Disk();
		HalfSphere s = new HalfSphere();
		
		// The scale and the 90 degree y rotation are recorded in the list, so they are applied on
		// every glCallList inside the matrix that draw pushed.
		float scale = 0.5405405f; 
		GL11.glScalef(scale, scale, scale);
		GL11.glRotatef(90,0,1,0);
		
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_EMISSION, VirtualObjectUtil.BLACK);
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, VirtualObjectUtil.WHITE);
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, VirtualObjectUtil.GRAY);
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SPECULAR, VirtualObjectUtil.BLACK);
		GL11.glMaterialf(GL11.GL_FRONT, GL11.GL_SHININESS, 0.0f);
		
		GL11.glPushMatrix();
		// The handle is a cylinder of length 0.5 starting 0.4 behind the origin, capped at both
		// ends; the back disk is turned 180 degrees about x so it faces away.
		GL11.glTranslatef(0, 0,-2.f/5.f);
		c.draw(0.05f, 0.05f, 0.5f, 12, 1);

		GL11.glRotatef(180, 1, 0, 0);
		d.draw(0, 0.05f, 12, 1);
		GL11.glPopMatrix();

		GL11.glTranslatef(0, 0, 1/10.f);
		d.draw(0, 0.05f, 12, 1);

		// Lighting is off, so the blade core and aura show their glColor values without shading.
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glColor3f(1, 1, 1);

		// The core tapers from radius 0.03 to 0.02 over length 1.75, and a half sphere of radius
		// 0.02 rounds its tip.
		c.draw(3.f/100.f, 2.f/100.f, 35.f/20.f, 12, 1);

		GL11.glPushMatrix();
		GL11.glTranslatef(0, 0, 35.f/20.f);
		s.draw(1.f/50.f, 12, 10);
		GL11.glPopMatrix();

		// The aura starts at the blade midpoint, 0.875 along; each layer is a forward half toward
		// the tip plus a mirrored half back toward the handle.
		GL11.glTranslatef(0, 0, 35.f/40.f);

		// Only the blue channel of color_ is kept: red and green become 0.3 and alpha becomes 0.5,
		// so the default color gives (0.3, 0.3, 1, 0.5).
		float[] auraColor = color_.clone();

		GL11.glEnable(GL11.GL_BLEND);
		// With depth writes off and blending that adds source color scaled by alpha, overlapping
		// translucent layers brighten each other instead of hiding one another.
		GL11.glDepthMask(false);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		float rad = 0.035f;

		auraColor[0] = 0.3f;
		auraColor[1] = 0.3f;
		auraColor[3] = 0.5f;
		for (float i = 0; i < 25; i++) {
			GL11.glColor4f(auraColor[0], auraColor[1], 
					auraColor[2], auraColor[3]);

			GL11.glPushMatrix();
			c.draw(rad - 0.005f, rad - 0.01f, 35/40.f, 12, 1);

			GL11.glTranslatef(0, 0, 35/40.f);
			s.draw(rad - 0.01f, 12, 10);
			GL11.glPopMatrix();

			GL11.glPushMatrix();
			GL11.glRotatef(180, 1, 0, 0);
			c.draw(rad - 0.005f, rad, 35/40.f, 12, 1);
			GL11.glTranslatef(0, 0, 35/40.f);
			// A depth of 5 out of 10 stacks draws a shallower cap, closed by a polygon.
			s.draw(rad, 12, 10, 5);
			GL11.glPopMatrix();

			// Each layer grows 0.005 in radius and keeps three quarters of its alpha: layer 0 is
			// radius 0.035 at alpha 0.5, layer 1 is 0.04 at 0.375, and layer 24 reaches 0.155 at
			// about 0.0005.
			auraColor[3] *= 0.75f;
			rad += 0.005f;
		}
		// Depth writes and lighting are restored so that drawing after this list is unaffected.
		GL11.glDepthMask(true);
		GL11.glEnable(GL11.GL_LIGHTING);
		
		GL11.glScalef(1.0f, 1.0f, 1.0f);
		
		GL11.glEndList();
		compiled_ = true;
		
		setDraw(true);
	}

	@Override
	protected void draw() {
		if (compiled_ && draw_) {
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			
			GL11.glPushMatrix();

			GL11.glTranslatef(location_.x, location_.y, location_.z);
			GL11.glRotatef(orientationAngleDeg_, 
					orientationAxis_.x, orientationAxis_.y, orientationAxis_.z);
			
			if (swordVertical_) {
				GL11.glRotatef(90,0,1,0);
			}
			
			GL11.glPushMatrix();
			GL11.glDisable(GL11.GL_BLEND);
			GL11.glCallList(displayListNum_);
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glPopMatrix();
			GL11.glPopMatrix();
		}
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		color_[0] = r;
		color_[1] = g;
		color_[2] = b;
		color_[3] = a;
	}

	@Override
	public void setDraw(boolean draw) {
		draw_ = draw;
	}
	
	@Override
	public boolean isDraw() {
		return draw_;
	}

	@Override
	public void setOrientation(Rotation rotation) {
		orientationAngleDeg_ = (float) (rotation.getAngle() * RADS2DEGS);
		Vector3D axis = rotation.getAxis();
		orientationAxis_.x = (float)axis.getX();
		orientationAxis_.y = (float)axis.getY();
		orientationAxis_.z = (float)axis.getZ();
	}

	@Override
	public void setLocation(Vector3D location) {
		location_.x = (float)location.getX();
		location_.y = (float)location.getY();
		location_.z = (float)location.getZ();
	}
}
