/*
 * Stand-in for the org.potatoland GL model library, which Maven Central does not serve.
 * Only the members the Motion Studio 3D view calls. It reads plain Wavefront OBJ files and the MTL
 * files they name (v, vt, vn, f, mtllib, usemtl; newmtl, Ka, Kd, Ks, Ke, Ns, d) and draws them
 * with OpenGL. A .hc4 file is an encrypted model: it is not read, the model stays empty.
 */
package org.potatoland.glmodel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.lwjgl.opengl.GL11;

/**
 * A mesh read from an OBJ file, drawn with its materials, optionally through a display list.
 */
public class GLModel {
  private static Logger log_ = Logger.getLogger(GLModel.class.getName());

  private final List<float[]> vertices_ = new ArrayList<float[]>();
  private final List<float[]> texCoords_ = new ArrayList<float[]>();
  private final List<float[]> normals_ = new ArrayList<float[]>();
  /** Each face: vertex, texture and normal indices (0-based, -1 when absent), and its material. */
  private final List<int[][]> faces_ = new ArrayList<int[][]>();
  private final List<GLMaterial> faceMaterials_ = new ArrayList<GLMaterial>();
  private final Map<String, GLMaterial> materials_ = new HashMap<String, GLMaterial>();
  private float scale_ = 1.0f;
  private int displayList_ = 0;

  /**
   * Reads the model in the given OBJ file. An unreadable file or a .hc4 file gives an empty model.
   *
   * @param objPath OBJ file path
   */
  public GLModel(String objPath) {
    if (objPath == null || objPath.toLowerCase().endsWith(".hc4")) {
      log_.info("Encrypted model not read, the model is empty: " + objPath);
      return;
    }
    try {
      readObj(new File(objPath));
    } catch (IOException e) {
      log_.warning("Model cannot be read: " + objPath + ": " + e.getMessage());
    }
  }

  /**
   * Sets the factor the vertex coordinates are multiplied by when drawn.
   */
  public void setScale(float scale) {
    scale_ = scale;
  }

  /**
   * Compiles the model into a display list that render() then calls.
   */
  public void makeDisplayList() {
    int list = GL11.glGenLists(1);
    GL11.glNewList(list, GL11.GL_COMPILE);
    draw();
    GL11.glEndList();
    displayList_ = list;
  }

  /**
   * Frees the display list; render() then draws directly again.
   */
  public void clearDisplayList() {
    if (displayList_ != 0) {
      GL11.glDeleteLists(displayList_, 1);
      displayList_ = 0;
    }
  }

  /**
   * Draws the model at the origin of the current modelview matrix.
   */
  public void render() {
    if (displayList_ != 0) {
      GL11.glCallList(displayList_);
    } else {
      draw();
    }
  }

  private void draw() {
    GLMaterial current = null;
    for (int f = 0; f < faces_.size(); f++) {
      int[][] face = faces_.get(f);
      GLMaterial m = faceMaterials_.get(f);
      if (m != current) {
        m.apply();
        current = m;
      }
      int[] v = face[0];
      float[] faceNormal = faceNormal(v);
      GL11.glBegin(GL11.GL_TRIANGLES);
      // Polygons are split into a fan of triangles around their first corner.
      for (int i = 1; i + 1 < v.length; i++) {
        corner(face, 0, faceNormal);
        corner(face, i, faceNormal);
        corner(face, i + 1, faceNormal);
      }
      GL11.glEnd();
    }
  }

  private void corner(int[][] face, int i, float[] faceNormal) {
    float[] n = face[2][i] >= 0 ? normals_.get(face[2][i]) : faceNormal;
    GL11.glNormal3f(n[0], n[1], n[2]);
    if (face[1][i] >= 0) {
      float[] t = texCoords_.get(face[1][i]);
      GL11.glTexCoord2f(t[0], t[1]);
    }
    float[] p = vertices_.get(face[0][i]);
    GL11.glVertex3f(p[0] * scale_, p[1] * scale_, p[2] * scale_);
  }

  private float[] faceNormal(int[] v) {
    float[] a = vertices_.get(v[0]);
    float[] b = vertices_.get(v[1]);
    float[] c = vertices_.get(v[2]);
    float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
    float wx = c[0] - a[0], wy = c[1] - a[1], wz = c[2] - a[2];
    float nx = uy * wz - uz * wy, ny = uz * wx - ux * wz, nz = ux * wy - uy * wx;
    float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
    return len == 0 ? new float[] { 0, 0, 1 } : new float[] { nx / len, ny / len, nz / len };
  }

  private void readObj(File file) throws IOException {
    GLMaterial material = new GLMaterial();
    BufferedReader in = new BufferedReader(new FileReader(file));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        String[] t = line.trim().split("\\s+");
        if (t[0].equals("v")) {
          vertices_.add(floats(t, 3));
        } else if (t[0].equals("vt")) {
          texCoords_.add(floats(t, 2));
        } else if (t[0].equals("vn")) {
          normals_.add(floats(t, 3));
        } else if (t[0].equals("f") && t.length >= 4) {
          int[][] face = new int[3][t.length - 1];
          for (int i = 1; i < t.length; i++) {
            String[] idx = t[i].split("/");
            face[0][i - 1] = index(idx, 0, vertices_.size());
            face[1][i - 1] = index(idx, 1, texCoords_.size());
            face[2][i - 1] = index(idx, 2, normals_.size());
          }
          faces_.add(face);
          faceMaterials_.add(material);
        } else if (t[0].equals("mtllib") && t.length > 1) {
          readMtl(new File(file.getParentFile(), line.trim().substring(6).trim()));
        } else if (t[0].equals("usemtl") && t.length > 1) {
          GLMaterial m = materials_.get(t[1]);
          material = (m != null) ? m : new GLMaterial();
        }
      }
    } finally {
      in.close();
    }
  }

  private void readMtl(File file) throws IOException {
    BufferedReader in = new BufferedReader(new FileReader(file));
    try {
      GLMaterial m = null;
      String line;
      while ((line = in.readLine()) != null) {
        String[] t = line.trim().split("\\s+");
        if (t[0].equals("newmtl") && t.length > 1) {
          m = new GLMaterial();
          m.name_ = t[1];
          materials_.put(t[1], m);
        } else if (m == null) {
          continue;
        } else if (t[0].equals("Ka")) {
          System.arraycopy(floats(t, 3), 0, m.ambient_, 0, 3);
        } else if (t[0].equals("Kd")) {
          System.arraycopy(floats(t, 3), 0, m.diffuse_, 0, 3);
        } else if (t[0].equals("Ks")) {
          System.arraycopy(floats(t, 3), 0, m.specular_, 0, 3);
        } else if (t[0].equals("Ke")) {
          System.arraycopy(floats(t, 3), 0, m.emission_, 0, 3);
        } else if (t[0].equals("Ns")) {
          // MTL shininess runs to 1000, OpenGL's to 128.
          m.shininess_ = Math.min(128.0f, floats(t, 1)[0] * 128.0f / 1000.0f);
        } else if (t[0].equals("d")) {
          m.diffuse_[3] = floats(t, 1)[0];
        }
      }
    } finally {
      in.close();
    }
  }

  private static float[] floats(String[] t, int n) {
    float[] f = new float[n];
    for (int i = 0; i < n && i + 1 < t.length; i++) {
      f[i] = Float.parseFloat(t[i + 1]);
    }
    return f;
  }

  /** OBJ indices start at 1; negative ones count back from the last element read. */
  private static int index(String[] idx, int k, int count) {
    if (idx.length <= k || idx[k].isEmpty()) {
      return -1;
    }
    int i = Integer.parseInt(idx[k]);
    return i < 0 ? count + i : i - 1;
  }
}
