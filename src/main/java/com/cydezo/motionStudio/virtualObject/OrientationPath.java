/*
 * Draws a wireframe unit sphere with two circles, a fading trail on the sphere showing where a
 * rotated x axis has pointed, and a 2-D grid overlay with a fading mouse trail. Each
 * setOrientation call appends a sample to a ring buffer of 8192 slots. drawPolar walks that buffer
 * from newest to oldest through a mark, which leaves the stored samples in place. compile must run
 * before draw or draw2d show anything; cleanup frees the display list and hides the object, and a
 * later compile rebuilds it.
 */
package com.cydezo.motionStudio.virtualObject;

import static org.lwjgl.opengl.GL11.*;

import com.cydezo.motionStudio.mouseDisplay.MouseDisplayData;

import java.awt.Rectangle;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;
import org.lwjgl.util.glu.Disk;
import org.lwjgl.util.glu.Sphere;
import org.lwjgl.util.vector.Vector3f;

public class OrientationPath extends Model {
	private static final int NSAMPLES = 8192;
	private static final float ALPHA_SCALE = 1.0F / (NSAMPLES - 1);
	private boolean compiled_;
	private boolean draw_;
	private int displayListNum_;
	private Vector3f location_ = new Vector3f();

	private float[] color_ = { 1.0f, 0.0f, 0.0f, 1.0f };
	private OrientationPathData orientationData_;
	private MouseDisplayData mouseData_;
	private boolean drawOrientation_ = true;

	OrientationPath() {
		compiled_ = false;
		draw_     = false;
		orientationData_ = new OrientationPathData(NSAMPLES);
		mouseData_ = new MouseDisplayData(NSAMPLES, 1);
	}

	@Override
	protected void cleanup() {
		if (compiled_) {
			glDeleteLists(displayListNum_, 1);
			compiled_ = false;
		}
		setDraw(false);
	}
	@Override
	protected void compile() {
		if (compiled_) {
			setDraw(true);
			return;
		}

		// Issued before glNewList, so it runs at once rather than being recorded; compiling
		// switches blending on as a side effect.
		glEnable(GL_BLEND);

		displayListNum_ = glGenLists(1);
		glNewList(displayListNum_, GL_COMPILE);

		glPushMatrix();
		// Everything in the list is turned 90 degrees about z inside a push/pop pair, so the turn
		// does not carry over to later drawing.
		glRotatef(90, 0, 0, 1);
		Sphere sphere = new Sphere();
		Disk disk = new Disk();

		glLineWidth(1);
		glMaterial(GL_FRONT_AND_BACK, GL_EMISSION, VirtualObjectUtil.BLACK);
		glMaterial(GL_FRONT_AND_BACK, GL_AMBIENT, VirtualObjectUtil.GREEN);
		glMaterial(GL_FRONT_AND_BACK, GL_DIFFUSE, VirtualObjectUtil.GRAY);
		glMaterial(GL_FRONT, GL_SPECULAR, VirtualObjectUtil.WHITE);
		glMaterialf(GL_FRONT, GL_SHININESS, 0.0f);
		sphere.draw(1, 24, 12);
		glLineWidth(3);
		glMaterial(GL_FRONT_AND_BACK, GL_EMISSION, VirtualObjectUtil.BLACK);
		glMaterial(GL_FRONT_AND_BACK, GL_AMBIENT, VirtualObjectUtil.BLUE);
		glMaterial(GL_FRONT_AND_BACK, GL_DIFFUSE, VirtualObjectUtil.BLUE);
		glMaterial(GL_FRONT, GL_SPECULAR, VirtualObjectUtil.WHITE);
		glMaterialf(GL_FRONT, GL_SHININESS, 0.0f);
		// With inner and outer radius both 1 the disk has no width; under the line polygon mode
		// set in draw it shows as a circle on the sphere's surface.
		disk.draw(1, 1, 24, 1);
		glPushMatrix();
		// The second circle is turned 90 degrees about y, so the two circles lie in perpendicular
		// planes.
		glRotatef(90, 0, 1, 0);
		disk.draw(1, 1, 24, 1);
		glPopMatrix();
		glLineWidth(1);
		glPopMatrix();

		// Recorded into the list, so every glCallList of it re-enables lighting.
		glEnable(GL_LIGHTING);
		glEndList();

		compiled_ = true;
		setDraw(true);
	}

    @Override
    protected void draw() {
    	if ((compiled_) && (draw_)) {
    	    glMatrixMode(GL_MODELVIEW);
    	    glEnable(GL_BLEND);
    	    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    	    glPushMatrix();
    		glTranslatef(location_.x, location_.y, location_.z);
    		glPushMatrix();
   			// Line mode turns the sphere and disks into wireframes, and culling is off so
   			// back-facing edges show too; fill mode and line width 1 are restored at the end.
   			glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);
   			glDisable(GL_CULL_FACE);
    	    glCallList(displayListNum_);
    		drawPolar();
    	    glEnable(GL_LIGHTING);
    	    glEnable(GL_CULL_FACE);
    		glPopMatrix();
    		glPopMatrix();
    		glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
    		glLineWidth(1.0f);
    	}
    }

	private void drawPolar() {
        glDisable(GL_LIGHTING);
    	glEnable(GL_LINE_SMOOTH);
    	if (drawOrientation_) {
    		glLineWidth(1.5f);
	        glBegin(GL_LINE_STRIP);
	        orientationData_.mark();
	        Vector3D xUnit = new Vector3D(1, 0, 0);
	        // Walk from newest to oldest sample, fading older ones out
	        for (int count = 0; !orientationData_.isEmpty();) {
	        	Rotation q = orientationData_.getQ();
	        	orientationData_.decrement();
	        	// The trail vertex is the tip of the rotated x unit vector, which lies on the
	        	// radius-1 sphere; the same vector is passed as the normal, the outward direction
	        	// at that point.
	        	Vector3D xAxis = q.applyTo(xUnit);
	        	// The newest sample is opaque white; older ones are red with alpha (8191 - count)
	        	// / 8191, e.g. count 1 gives 8190/8191. The buffer holds at most 8191 readable
	        	// samples, so the oldest, count 8190, still gets 1/8191.
	        	if (count == 0) {
	        		glColor4f(1, 1, 1, 1);
	        	} else {
	        		float alpha = (NSAMPLES - 1 - count) * ALPHA_SCALE;
	        		glColor4f(0.75f, 0, 0, alpha);
	        	}
	        	glNormal3f((float) xAxis.getX(),
	        			   (float) xAxis.getY(), (float) xAxis.getZ());
	        	glVertex3f((float) xAxis.getX(),
	        			   (float) xAxis.getY(), (float) xAxis.getZ());
	        	++count;
	        }
	        glEnd();
    	}
	}

	public void draw2d() {
    	if ((compiled_) && (draw_)) {
    		Rectangle bounds = VirtualObject.getScreenBounds();
    		Rectangle alignmentBounds = VirtualObject.getScreenBounds();
    	    glMatrixMode(GL_MODELVIEW);
    	    glEnable(GL_BLEND);
    	    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    	    glPushMatrix();
    	    // The 0.375 offset nudges vertices off pixel edges so one-pixel lines land on exact
    	    // pixels; the shift also moves the origin to the corner of the screen bounds.
    	    glTranslatef(0.375f + alignmentBounds.x, 0.375f + alignmentBounds.y, 0);
      		bounds.x -= alignmentBounds.x;
       		bounds.y -= alignmentBounds.y;
   			glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);
   			glDisable(GL_CULL_FACE);
    		glDisable(GL_LIGHTING);
    		glEnable(GL_LINE_SMOOTH);
 
    		// The 240 points are 60 cells of four corners each; drawn as quads in line mode they
    		// outline a 10 by 6 grid.
    		Vector3f[] screenPts = getScreenPts();
    		glBegin(GL_QUADS);
    		glColor4f(0.2f, 0.2f, 0.6f, 1);
    		for (int p = 0; p < screenPts.length; ++p) {
    			glVertex2f(screenPts[p].x, screenPts[p].y);
    		}
    		glEnd();

    		glBegin(GL_LINE_STRIP);
	        mouseData_.mark();
	        // The walk runs newest to oldest as in drawPolar, but here every sample fades,
	        // starting at alpha 1 for the newest.
	        for (int count = 0; !mouseData_.isEmpty();) {
	        	float alpha = (NSAMPLES - 1 - count) * ALPHA_SCALE;
	        	glColor4f(0, 0.5f, 1, alpha);
	        	glVertex2f(mouseData_.getX(), mouseData_.getY());
	        	mouseData_.decrement();
	        	++count;
	        }
	        glEnd();

    	    glEnable(GL_LIGHTING);
    	    glEnable(GL_CULL_FACE);
    		glPopMatrix();
    		glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
    		glLineWidth(1.0f);
    	}

	}

	public void clearPath() {
		orientationData_.clear();
		mouseData_.clear();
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

	public boolean isDrawOrientation() {
		return drawOrientation_;
	}

	public void setDrawOrientation(boolean drawOrientation) {
		this.drawOrientation_ = drawOrientation;
	}

	@Override
	public void setOrientation(Rotation q) {
		// Appends rather than replaces: each call adds one sample to the trail, and the oldest is
		// dropped once 8191 are held.
		orientationData_.addPoint(q);
	}

	@Override
	public void setLocation(Vector3D v) {
		location_.x = (float) v.getX();
		location_.y = (float) v.getY();
		location_.z = (float) v.getZ();
	}

	private Vector3f[] getScreenPts() {
		Rectangle bounds = VirtualObject.getScreenBounds();
		// Minus 1 so the last grid line falls on the last pixel column and row; e.g. bounds of 801
		// by 481 give cells of 80 by 80.
		int screenWidth = bounds.width - 1;
		int screenHeight = bounds.height - 1;
		int xSquares = 10;
		int ySquares = 6;
		float dX = (float) screenWidth / xSquares;
		float dY = (float) screenHeight / ySquares;
		Vector3f[] screenPts = new Vector3f[4 * xSquares * ySquares];
		for (int i = 0, x = 0; x < xSquares; ++x) {
			for (int y = 0; y < ySquares; ++y) {
				// Corners go in order around each cell; z is set to 1, but draw2d passes only x
				// and y.
				screenPts[i++] = new Vector3f(x * dX, y * dY, 1);
				screenPts[i++] = new Vector3f((x + 1) * dX, y * dY, 1);
				screenPts[i++] = new Vector3f((x + 1) * dX, (y + 1) * dY, 1);
				screenPts[i++] = new Vector3f(x * dX, (y + 1) * dY, 1);
			}
		}
		return screenPts;
	}
}
