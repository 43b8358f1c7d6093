/*
 * Mesh model built from vertex, texture-coordinate and normal lists plus faces of index triples,
 * then compiled into an OpenGL display list. Callers fill it through addVertex, addVertexTexture,
 * addVertexNormal, newFace and addPoint, then call compile, which records each face as a polygon
 * and turns drawing on. draw replays the list at the current location, orientation and color, and
 * cleanup deletes the list. The input lists are kept, so a compile after cleanup rebuilds the same
 * mesh.
 */
package com.cydezo.motionStudio.virtualObject;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector3f;

public class FileModel extends Model {
	
	private boolean draw_, compiled_;
	private ArrayList<float[]> vertex_;
	private ArrayList<float[]> texture_;
	private ArrayList<float[]> normal_;
	private ArrayList<ArrayList<Integer[]>> faces_;
	/**
	 * The face that addPoint appends to; it is null until newFace is first called, so points added
	 * before then are dropped.
	 */
	private ArrayList<Integer[]> lastFace_;
	private int displayListNum_;
	private Vector3f location_, orientationAxis_;
	private float orientationAngleDeg_;
	private float[] color_;
	
	protected FileModel() {
		location_ = new Vector3f();
		orientationAngleDeg_ = 0;
		orientationAxis_ = new Vector3f();
		color_ = new float[] { 1, 0, 0, 1 };
		draw_ = false;
		compiled_ = false;
		vertex_ = new ArrayList<float[]>();
		texture_ = new ArrayList<float[]>();
		normal_ = new ArrayList<float[]>();
		faces_ = new ArrayList<ArrayList<Integer[]>>();
		lastFace_ = null;
		displayListNum_ = 0;
	}

	/**
	 * Set whether or not the model should be drawn.
	 * @param draw True draws the model, false hides it.
	 */
	public void setDraw(boolean draw) {
		draw_ = draw;
	}

	/**
	 * Check whether or not the model should be drawn.
	 * @return True if the model should be drawn, false if not.
	 */
	public boolean isDraw() {
		return draw_;
	}
	
	@Override
	protected void compile() {
		// The display list is built once; later calls only turn drawing back on.
		if (!compiled_) {
			vertex_.trimToSize();
			texture_.trimToSize();
			normal_.trimToSize();
			faces_.trimToSize();
			for (int i = 0; i < faces_.size(); i++) {
				ArrayList<Integer[]> face = faces_.get(i);
				face.trimToSize();
			}
			
			displayListNum_ = GL11.glGenLists(1);
			GL11.glNewList(displayListNum_, GL11.GL_COMPILE);
			
			for (int i = 0; i < faces_.size(); i++) {
				ArrayList<Integer[]> list = faces_.get(i);
				GL11.glBegin(GL11.GL_POLYGON);
				for (int j = 0; j < list.size(); j++) {
					Integer[] ints = list.get(j);
					// Indices are zero-based positions in the lists. A null or too-large vertex
					// index skips the point, while a bad texture or normal index only leaves out
					// that attribute. Texture and normal are sent before glVertex3f because OpenGL
					// attaches the current values to the vertex.
					if (ints[0] != null && ints[0] < vertex_.size()) {
						float[] v = vertex_.get(ints[0]);
						if (ints[1] != null && ints[1] < texture_.size()) {
							float[] f = texture_.get(ints[1]);
							GL11.glTexCoord3f(f[0], f[1], f[2]);
						}
						if (ints[2] != null && ints[2] < normal_.size()) {
							float[] f = normal_.get(ints[2]);
							GL11.glNormal3f(f[0], f[1], f[2]);
						}
						GL11.glVertex3f(v[0], v[1], v[2]);
					}
				}
				GL11.glEnd();
			}
			
			GL11.glPopMatrix();
			GL11.glEndList();
			compiled_ = true;
		}
		setDraw(true);
	}
	
	protected void addVertex(float x, float y, float z) {
		vertex_.add(new float[] { x, y, z });
	}

	protected void addVertexTexture(float x, float y, float z) {
		texture_.add(new float[] { x, y, z });
	}

	protected void addVertexNormal(float x, float y, float z) {
		// Normals are stored at unit length: (3, 0, 4) has magnitude 5 and becomes (0.6, 0, 0.8),
		// while a zero vector gives NaN components.
		float mag = (float) Math.sqrt(x * x + y * y + z * z);
		normal_.add(new float[] { x / mag, y / mag, z / mag });
	}

	@Override
	protected void cleanup() {
		if (compiled_) {
			GL11.glDeleteLists(displayListNum_, 1);
			setDraw(false);
			compiled_ = false;
		}
	}
	
	protected void newFace() {
		lastFace_ = new ArrayList<Integer[]>();
		faces_.add(lastFace_);
	}

	protected void addPoint(Integer vertex, Integer texture, Integer normal) {
		if (lastFace_ != null) {
			lastFace_.add(new Integer[] { vertex, texture, normal });
		}
	}

	@Override
	protected void draw() {
		if (compiled_ && draw_) {
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glPushMatrix();

			// Translation is issued before rotation, so the model turns about its own origin and
			// is then placed at location_.
			GL11.glTranslatef(location_.x, location_.y, location_.z);
			GL11.glRotatef(orientationAngleDeg_, orientationAxis_.x, orientationAxis_.y, orientationAxis_.z);

			// color_ is read on every draw, so setColor takes effect without recompiling.
			FloatBuffer color = VirtualObjectUtil.createDirectFloatBuffer(color_);
			GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE, color);
			GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
			GL11.glCallList(displayListNum_);
		}
	}

	@Override
	public void setOrientation(Rotation rotation) {
		// glRotatef takes degrees, so the angle is converted from radians.
		orientationAngleDeg_ = (float) (rotation.getAngle() * RADS2DEGS);
		Vector3D axis = rotation.getAxis();
		orientationAxis_.x = (float) axis.getX();
		orientationAxis_.y = (float) axis.getY();
		orientationAxis_.z = (float) axis.getZ();
	}

	@Override
	public void setLocation(Vector3D location) {
		location_.x = (float) location.getX();
		location_.y = (float) location.getY();
		location_.z = (float) location.getZ();
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		color_[0] = r;
		color_[1] = g;
		color_[2] = b;
		color_[3] = a;
	}

}
