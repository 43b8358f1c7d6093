/*
 * Wraps a model that GLModel loads from a file at a given scale, and draws it at a location,
 * turned by an orientation. The rotation used for drawing is an initial rotation followed by the
 * current one. It is turned into an angle and an axis whenever either rotation changes, so draw
 * only reads the cached values. compile must be called before draw shows anything; cleanup frees
 * the display list and hides the model.
 */
package com.cydezo.motionStudio.virtualObject;

import static org.lwjgl.opengl.GL11.*;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;
import org.lwjgl.util.vector.Vector3f;
import org.potatoland.glmodel.GLModel;

/**
 * A 3-D modeled object.
 */
public class PotatoModel extends Model {
  private Vector3f location_ = new Vector3f();
  private Rotation orientation_ = Rotation.IDENTITY;
  private Rotation initOrientation_ = Rotation.IDENTITY;
  private float orientationAngleDeg_ = 0.0f;
  private Vector3f orientationAxis_ = new Vector3f();
  
  private GLModel model_;
  private boolean draw_;
  private boolean compiled_;


  public PotatoModel(String fileName, float scale) {
    // Both rotations are still identity here, so this caches a zero angle.
    updateOrientation() ;
    draw_ = true;
    compiled_ = false;
    model_ = new GLModel(fileName);
    model_.setScale(scale);
  }

  @Override
  protected void cleanup() {
      if (compiled_) {
          model_.clearDisplayList();
          compiled_ = false;
      }
      // compile does not undo this, so after cleanup a caller must also call setDraw(true) to show
      // the model again.
      setDraw(false);
  }

  @Override
  protected void compile() {
	  if (!compiled_) {
		  model_.makeDisplayList();
		  compiled_ = true;
	  }
  }

  @Override
  protected void draw() {
	  if ((draw_) && (compiled_)) {
		  glMatrixMode(GL_MODELVIEW);
		  glPushMatrix();
		  glTranslatef(location_.x, location_.y, location_.z);
		  // Rotating after translating turns the model about its own origin before it is placed at
		  // location_.
		  glRotatef(orientationAngleDeg_, orientationAxis_.x,
             orientationAxis_.y, orientationAxis_.z);
		  // Blending and culling are switched back on afterwards, whatever their earlier state.
		  glDisable(GL_BLEND);
		  glDisable(GL_CULL_FACE);
		  model_.render();
		  glEnable(GL_CULL_FACE);
		  glEnable(GL_BLEND);
		  glPopMatrix();
	  }
  }

  @Override
  public void setColor(float r, float g, float b, float a) {
      // We ignore this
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
  public void setLocation(Vector3D v) {
      location_.x = (float) v.getX();
      location_.y = (float) v.getY();
      location_.z = (float) v.getZ();
  }

  @Override
  public void setOrientation(Rotation q) {
      orientation_ = q;
      updateOrientation();
  }

  public void setInitialOrientation(Rotation q) {
      initOrientation_ = q;
      updateOrientation();
  }

  private void updateOrientation() {
      // applyTo composes so that initOrientation_ acts first and orientation_ second.
      Rotation q = orientation_.applyTo(initOrientation_) ;
      // radians to degrees
      orientationAngleDeg_ = (float)(q.getAngle() * 57.29578f);

      Vector3D axis = q.getAxis() ;
      orientationAxis_.x = (float)axis.getX() ;
      orientationAxis_.y = (float)axis.getY() ;
      orientationAxis_.z = (float)axis.getZ() ;
  }
}
