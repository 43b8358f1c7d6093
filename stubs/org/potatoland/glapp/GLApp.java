/*
 * Stand-in for the org.potatoland GL application library, which Maven Central does not serve.
 * Only the member the Motion Studio 3D view calls: building an OpenGL texture from an image file.
 */
package org.potatoland.glapp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

/**
 * OpenGL helpers.
 */
public class GLApp {
  private static Logger log_ = Logger.getLogger(GLApp.class.getName());

  /**
   * Reads an image file into a new RGBA texture of the current GL context.
   *
   * @param path image file
   * @param wrap repeat the texture (otherwise clamp)
   * @param mipmap build mipmaps (otherwise a single linear-filtered level)
   * @return the texture handle, 0 when the image cannot be read
   */
  public static int makeTexture(String path, boolean wrap, boolean mipmap) {
    BufferedImage img;
    try {
      img = (path == null) ? null : ImageIO.read(new File(path));
    } catch (IOException e) {
      img = null;
    }
    if (img == null) {
      log_.warning("Texture image cannot be read: " + path);
      return 0;
    }
    int w = img.getWidth();
    int h = img.getHeight();
    ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
    // OpenGL's first row is the bottom one.
    for (int y = h - 1; y >= 0; y--) {
      for (int x = 0; x < w; x++) {
        int argb = img.getRGB(x, y);
        pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
      }
    }
    pixels.flip();
    int handle = GL11.glGenTextures();
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, handle);
    int wrapMode = wrap ? GL11.GL_REPEAT : GL11.GL_CLAMP;
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrapMode);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrapMode);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
    if (mipmap) {
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
      GLU.gluBuild2DMipmaps(GL11.GL_TEXTURE_2D, GL11.GL_RGBA8, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
    } else {
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
    }
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    return handle;
  }
}
