/*
 * Stand-in for the org.potatoland GL model library, which Maven Central does not serve.
 * Only the members the Motion Studio 3D view calls: a surface material that applies its colours
 * to the front faces with glMaterial.
 */
package org.potatoland.glmodel;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * A surface material: ambient, diffuse, specular and emission colours and a shininess. A new
 * material has OpenGL's default values.
 */
public class GLMaterial {
  /** Material name from the MTL file (empty for a default material). */
  String name_ = "";
  float[] ambient_ = { 0.2f, 0.2f, 0.2f, 1.0f };
  float[] diffuse_ = { 0.8f, 0.8f, 0.8f, 1.0f };
  float[] specular_ = { 0.0f, 0.0f, 0.0f, 1.0f };
  float[] emission_ = { 0.0f, 0.0f, 0.0f, 1.0f };
  float shininess_ = 0.0f;

  /**
   * Creates a material with OpenGL's default values.
   */
  public GLMaterial() {
  }

  /**
   * Makes this material the current one for front faces.
   */
  public void apply() {
    GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, buffer(ambient_));
    GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, buffer(diffuse_));
    GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SPECULAR, buffer(specular_));
    GL11.glMaterial(GL11.GL_FRONT, GL11.GL_EMISSION, buffer(emission_));
    GL11.glMaterialf(GL11.GL_FRONT, GL11.GL_SHININESS, shininess_);
  }

  private static FloatBuffer buffer(float[] c) {
    FloatBuffer b = BufferUtils.createFloatBuffer(4);
    b.put(c).flip();
    return b;
  }
}
