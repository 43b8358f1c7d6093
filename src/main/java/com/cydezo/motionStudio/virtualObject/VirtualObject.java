/*
 * Renders a live 3D view of a tracked device's orientation (and, for user-frame reports, its
 * position) with LWJGL on a dedicated render thread. openGui starts that thread, which runs
 * initalize once, calls update every frame until closeRequested_ is set, then runs terminate.
 * Other threads pass work in through add(), a bounded queue that update drains at the start of
 * each frame. Methods that assert on thread_ must run on the render thread, usually as such queued
 * tasks. Requests back to the parent go through parent_.add. The camera is held as
 * azimuth/elevation/range and is steered by keys, mouse drag, the wheel and a gradual recenter
 * after realignment.
 */
package com.cydezo.motionStudio.virtualObject;

import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.OpenGLException;
import org.lwjgl.opengl.Pbuffer;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.potatoland.glapp.GLApp;
import org.potatoland.glmodel.GLMaterial;

public class VirtualObject
    implements
    KeyListener,
    MouseWheelListener {
  // Library loading variables
  private static final String[] LIBRARY_32 = { "jinput-dx8.dll", "jinput-raw.dll", "lwjgl.dll", "OpenAL32.dll" };
  private static final String[] LIBRARY_64 = { "jinput-dx8_64.dll", "jinput-raw_64.dll", "lwjgl64.dll", "OpenAL64.dll" };
  // Linux: both word sizes; LWJGL picks liblwjgl64.so on x86_64 and liblwjgl.so elsewhere.
  private static final String[] LIBRARY_LINUX = { "libjinput-linux.so", "libjinput-linux64.so", "liblwjgl.so", "liblwjgl64.so", "libopenal.so", "libopenal64.so" };
  /**
   * Static flag shared by all instances; once true, loadLibrary returns at once without extracting
   * again.
   */
  private static boolean isLibraryLoaded_ = false;

  /**
   * Resource names that loadLibrary extracts from the jar next to this class.
   */
  private static final String SWORD = "xlatedSwordObj.hc4";
  private static final String SWORD_MTL = "xlatedSwordMtl.hc4";
  private static final String LOOP = "LoopModel.obj";
  private static final String LOOP_MTL = "LoopModel.mtl";

  private static final String TEXTURE = "hcIcon.png";

  /**
   * Filesystem paths in URI path form, filled by loadLibrary and read when initalize builds the
   * models and texture.
   */
  private static String swordFile_ = null;
  private static String loopFile_ = null;
  private static String textureFile_ = null;
  private static Logger log_ = Logger.getLogger(VirtualObject.class.getName());

  // Constants
  private static final float CAMERA_ANGLE_RATE = 1.0471976f; // 1.0471976f == pi/3

  /**
   * Radians per second at which moveCamera works off cameraPendingAz_ after a realignment.
   */
  private static final float CAMERA_RECENTER_RATE = 3.1415927f;

  // Limit to slightly less than maximum angle from flat ground to directly up
  private static final float RADS_89 = 1.553343f;

  /**
   * Largest pixel move, checked on each axis separately, for a second left press to count as a
   * double click.
   */
  private static final int DOUBLE_CLICK_DIST = 5;

  /**
   * Nanoseconds (500 * 10^6), compared against the difference of Mouse.getEventNanoseconds values.
   */
  private static final long DOUBLE_CLICK_TIME = // 500ms
      500 * 1000l * 1000l;

  /**
   * Scale passed to PotatoModel for the sword model; LOOP_SCALE below does the same for the loop
   * model.
   */
  private static final float SWORD_SCALE = 1.0f / 3.0f;

  private static final float LOOP_SCALE = 1.0f / 166.0f;

  /**
   * Render thread; null means no GUI is open. It is set in openGui, cleared in terminate, and
   * checked by add and isInitialized from any thread.
   */
  private static volatile Thread thread_ = null;

  /**
   * Sorted display modes, built once by initializeDm; null if LWJGL could not list modes.
   */
  private DisplayMode[] dm_;

  /**
   * Canvas the display is parented to, or null for a separate window; update closes the view once
   * it stops being displayable.
   */
  private Canvas canvas_ = null;

  /**
   * Holds every drawable model; receives orientation and location from setPosition, draws them
   * each frame, and is cleaned up in terminate.
   */
  private ModelFactory models_ = new ModelFactory();

  private LightSword lightSword_ = new LightSword();

  /**
   * Created in initalize and set back to null in terminate, so the methods that dereference sword_
   * and loop_ only work while the render thread is alive.
   */
  private PotatoModel sword_ = null;

  private PotatoModel loop_ = null;

  private OrientationPath path_ = new OrientationPath();

  /**
   * Remembers the path flag so initalize can reapply it to path_ when the view is reopened.
   */
  private boolean drawPath_ = false;

  /**
   * One of "LightSword", "Sword" or "Loop"; changeModel draws no model for any other name.
   */
  private String whichModel_;

  /**
   * Capacity 100; when full, add returns false and the task is dropped.
   */
  private final BlockingQueue<Runnable> queue_;

  /**
   * Starts true and is set false only at the start of initalize; the render loop exits as soon as
   * it is true again.
   */
  private boolean closeRequested_;

  // in RadianVector format
  private Vector3f cameraAzElRange_;

  /**
   * Azimuth still to be turned after resetAlignment; moveCamera consumes it at
   * CAMERA_RECENTER_RATE until it reaches 0.
   */
  private float cameraPendingAz_ = 0.0f;

  /**
   * Eye position from the last moveCamera call; update compares its z with the ground plane at z =
   * 1 to choose the draw order.
   */
  private Vector3f eye_;

  /**
   * Radians of camera turn per pixel of mouse drag, recomputed on each left-button press.
   */
  private Vector2f mouseCameraScale_;

  private Rotation orientation_ = Rotation.IDENTITY;

  private Vector3D location_ = new Vector3D(0, 0, 0);

  /**
   * Location subtracted from each reported location, so the model sits at the origin right after a
   * realignment.
   */
  private Vector3D locationCenter_ = new Vector3D(0, 0, 0);

  /**
   * Button bits from the previous report, kept so a press is acted on only at its rising edge.
   */
  private int buttonState_ = 0;

  /**
   * Frames counted since fpsCounter_, which holds the System.nanoTime at the start of the current
   * one-second window (0 before the first frame).
   */
  private long fps_ = 0l;

  private long fpsCounter_ = 0l;

  /**
   * Drives the viewport and aspect ratio; updateCanvasSize may replace it from another thread.
   */
  private Dimension screenSize_;

  private Point screenLocation_;

  private boolean leftMouseButton_;

  /**
   * Time and position of the previous left press, used for double-click detection.
   */
  private long leftMouseClickTime_ = 0;

  private Point leftMouseClickLoc_ = new Point();

  /**
   * Last screen pointer location from AWT, used to turn pointer motion into drag deltas.
   */
  private Point lastMousePos_ = new Point();

  /**
   * Holds the System.nanoTime of the previous frame, or 0 before the first frame.
   */
  private long incrementalTimeSec_ = 0;

  /**
   * Arrow and page key flags set by the AWT key listener; keyboard() ORs them with LWJGL's own key
   * state.
   */
  private boolean keyLeft_ = false;

  private boolean keyRight_ = false;

  private boolean keyUp_ = false;

  private boolean keyDown_ = false;

  private boolean keyPageUp_ = false;

  private boolean keyPageDown_ = false;

  /**
   * Four corners per ground square, in square order; groundPlaneSquareToggle_ holds one colour
   * flag per square.
   */
  private Vector3f[] groundPlane_;

  private boolean[] groundPlaneSquareToggle_;

  /**
   * Texture for the ground plane; 0 makes drawGroundPlane draw the checkerboard instead.
   */
  private int textureHandle_ = 0;

  private boolean drawGroundPlane_ = true;

  private boolean drawModel_ = true;

  private VirtualObjectParent parent_;

  /**
   * Set once initializeDm has run, even if it failed, so the mode list is built only once.
   */
  private boolean initializeDm_;

  /**
   * Callbacks are never removed, so each one runs again on every later open and close cycle.
   */
  private LinkedList<Runnable> teminationSequence_ = new LinkedList<Runnable>();

  private LinkedList<Runnable> initializationSequence_ = new LinkedList<Runnable>();

  /**
   * Creates the virtual object for the given parent.
   */
  public VirtualObject (VirtualObjectParent parent) {
    this.parent_ = parent;
    // Starts as closed; initalize clears the flag once the render thread begins.
    this.closeRequested_ = true;
    this.leftMouseButton_ = false;
    queue_ = new ArrayBlockingQueue<Runnable>(100);
    whichModel_ = "LightSword";
    // Initial camera: azimuth 0, elevation -0.6021386 rad, range 1.8.
    cameraAzElRange_ = new Vector3f(0.0f, -0.6021386f, 1.8f);
    mouseCameraScale_ = new Vector2f(0.0f, 0.0f);
  }

  /**
   * Hides all three models first, then shows only the one named, and only while drawModel_ is set.
   */
  public void changeModel (String modelName) {
    assert Thread.currentThread().equals(thread_);
    whichModel_ = modelName;
    lightSword_.setDraw(false);
    sword_.setDraw(false);
    loop_.setDraw(false);
    if (!drawModel_) {
      // Don't draw the swords
      return;
    }
    if (lightSword_ == null || sword_ == null || loop_ == null) {
      return;
    }
    if (whichModel_.equals("LightSword")) {
      lightSword_.setDraw(true);
    } else if (whichModel_.equals("Sword")) {
      sword_.setDraw(true);
    } else if (whichModel_.equals("Loop")) {
      loop_.setDraw(true);
    }
  }

  public DisplayMode[] getDisplayModes () {
    return (dm_);
  }

  /**
   * Queues a task for the render thread, which runs it at the start of its next frame. Returns
   * false when no render thread exists or the queue already holds 100 tasks.
   */
  public boolean add (Runnable r) {
    if (thread_ == null)
      return false;

    try {
      queue_.add(r);
      return true;
    } catch (IllegalStateException e) {
      return false;
    }
  }

  /**
   * Applies a user-frame report: orientation and location go to all models, with location taken
   * relative to locationCenter_.
   */
  public void setPosition (UserFramePositionReportEvent msg) {
    assert Thread.currentThread().equals(thread_);
    if (msg == null) {
      return;
    }
    orientation_ = msg.getAngularOffset();
    location_ = msg.getLinearOffset();
    models_.setOrientation(orientation_);
    models_.setLocation(new Vector3D(location_.getX() - locationCenter_.getX(), location_.getY()
        - locationCenter_.getY(), location_.getZ() - locationCenter_.getZ()));
    int currButtons = msg.getButtons();
    // Bit 2 (value 4) is the middle button. Example: a previous state of 0 and a report of 4
    // realign once; a following report of 4 does not realign again.
    int middleButtonMask = 1 << 2;

    if ((currButtons & middleButtonMask) != 0 && (buttonState_ & middleButtonMask) == 0) {
      resetAlignment();
      resetParentAlignment();
    }
    buttonState_ = currButtons;
  }

  /**
   * Same as the other setPosition, but this report carries only orientation, so location is fixed
   * at zero and models sit at -locationCenter_.
   */
  public void setPosition (MotionEngineOutputEvent msg) {
    assert Thread.currentThread().equals(thread_);
    if (msg == null) {
      return;
    }
    orientation_ = msg.getAngularPosition();
    location_ = Vector3D.ZERO;
    models_.setOrientation(orientation_);
    models_.setLocation(new Vector3D(location_.getX() - locationCenter_.getX(), location_.getY()
        - locationCenter_.getY(), location_.getZ() - locationCenter_.getZ()));
    int currButtons = msg.getButtons();
    int middleButtonMask = 1 << 2;

    if ((currButtons & middleButtonMask) != 0 && (buttonState_ & middleButtonMask) == 0) {
      resetAlignment();
      resetParentAlignment();
    }
    buttonState_ = currButtons;

  }

  /**
   * Clears the drawn path and makes the current location the new origin. It then sets a pending
   * azimuth so moveCamera gradually turns the camera to the negated device yaw. The current
   * azimuth is wrapped first so the pending turn is measured from a wrapped value.
   */
  public void resetAlignment () {
    assert Thread.currentThread().equals(thread_);
    path_.clearPath();
    locationCenter_ = location_;
    cameraAzElRange_.x = (float) normalizeAngle(cameraAzElRange_.x);
    cameraPendingAz_ = (float) normalizeAngle(-Quaternion.getYawInverse(orientation_)
        - cameraAzElRange_.x);
  }

  /**
   * Asks the parent, on the parent's own task queue, to reset its alignment too.
   */
  public void resetParentAlignment () {
    Runnable r = new Runnable() {
      public void run () {
        parent_.resetAlignment();
      }
    };
    parent_.add(r);
  }

  public boolean isDrawModel () {
    return drawModel_;
  }

  /**
   * Turning drawing back on reapplies whichModel_ through changeModel; either way the parent is
   * told to refresh.
   */
  public void setDrawModel (boolean drawModel) {
    assert Thread.currentThread().equals(thread_);
    this.drawModel_ = drawModel;
    if (drawModel_) {
      changeModel(this.whichModel_);
    } else {
      lightSword_.setDraw(false);
      sword_.setDraw(false);
      loop_.setDraw(false);
    }
    updateParent();
  }

  public boolean isDrawPath () {
    return path_.isDraw();
  }

  /**
   * Records the flag in drawPath_ as well, so it survives a close and reopen.
   */
  public void setDrawPath (boolean drawPath) {
    assert Thread.currentThread().equals(thread_);
    path_.setDraw(drawPath);
    drawPath_ = drawPath;
    updateParent();
  }

  public boolean isDrawOrientation () {
    return path_.isDrawOrientation();
  }

  public void setDrawOrientation (boolean drawOrientation) {
    assert Thread.currentThread().equals(thread_);
    path_.setDrawOrientation(drawOrientation);
  }

  public boolean isDrawGround () {
    return drawGroundPlane_;
  }

  /**
   * Plain field write read by update each frame; unlike the other setters it has no render-thread
   * assertion.
   */
  public void setDrawGround (boolean drawGround) {
    this.drawGroundPlane_ = drawGround;
  }

  public boolean isSwordVertical () {
    assert Thread.currentThread().equals(thread_);
    return lightSword_.isSwordVertical();
  }

  /**
   * Only sword_ gets a new initial orientation here; lightSword_ just stores the flag. Vertical:
   * -90 degrees about x, then -90 degrees about y, because r2.applyTo(r1) applies r1 first.
   * Otherwise the sword turns -90 degrees about z.
   */
  public void setSwordVertical (boolean swordVertical) {
    assert Thread.currentThread().equals(thread_);
    lightSword_.setSwordVertical(swordVertical);
    double halfPi = Math.PI / 2f;
    if (lightSword_.isSwordVertical()) {
      Rotation r1 = new Rotation(new Vector3D(1, 0, 0), -halfPi);
      Rotation r2 = new Rotation(new Vector3D(0, 1, 0), -halfPi);
      Rotation r3 = r2.applyTo(r1);
      sword_.setInitialOrientation(r3);
    } else {
      Rotation r = new Rotation(new Vector3D(0, 0, 1), -halfPi);
      sword_.setInitialOrientation(r);
    }
  }

  /**
   * The camera angle is in Radian vector format where the x is azimuth, y is elevation, and z is range.
   * 
   * @return The (az, el, range) camera position vector
   */
  public Vector3f getCameraAzElRange () {
    assert Thread.currentThread().equals(thread_);
    return cameraAzElRange_;
  }

  public void setCameraAzElRange (Vector3f cameraAzElRange) {
    assert Thread.currentThread().equals(thread_);
    // Copies the components into the existing vector, so references from getCameraAzElRange stay
    // valid.
    this.cameraAzElRange_.set(cameraAzElRange);
  }

  /**
   * Open the gui on a different thread. This can take a while so it should not be called on the event thread.
   */
  synchronized public void openGui (final DisplayMode dmDesired, final Canvas parent) {
    if (isInitialized() || dmDesired == null) {
      return;
    }

    thread_ = new Thread("VirtualObjectThread") {
      public void run () {
        initalize(dmDesired, parent);

        while (!closeRequested_) {
          update();
          // Frames follow each other directly; vertical sync, enabled in initalize, paces them.
          Thread.yield();
        }

        terminate();
      }
    };

    thread_.setPriority(Thread.NORM_PRIORITY - 1);
    thread_.start();
  }

  /**
   * Must run on the render thread; the loop stops after the current update returns.
   */
  public void closeGui () {
    assert (thread_ != null);
    assert Thread.currentThread().equals(thread_);
    closeRequested_ = true;
  }

  /**
   * Asks the render thread to close and waits for it to end (at most 2 s). LWJGL has to destroy its
   * display before the canvas it is parented to goes away (on X11 an error stops it otherwise).
   */
  public void closeGuiAndWait () {
    Thread t = thread_;
    // Returns at once with no thread, or when called on the render thread itself, since a thread
    // cannot join itself.
    if (t == null || t == Thread.currentThread()) {
      return;
    }
    // If the queue is full, add returns false, and join simply waits out its timeout.
    add(new Runnable() {
      public void run () {
        closeGui();
      }
    });
    try {
      t.join(2000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * True from openGui until terminate clears thread_, including while initalize is still running.
   */
  public boolean isInitialized () {
    return thread_ != null;
  }

  /**
   * Arrow and page keys set flags that stay set until keyReleased clears them; Escape asks the
   * parent to close its window.
   */
  public void keyPressed (KeyEvent e) {
    assert Thread.currentThread().equals(thread_);
    switch (e.getKeyCode()) {
      case KeyEvent.VK_ESCAPE:
        Runnable r = new Runnable() {
          public void run () {
            parent_.closeWindow();
          }
        };
        parent_.add(r);
        break;
      case KeyEvent.VK_PAGE_UP:
        keyPageUp_ = true;
        break;
      case KeyEvent.VK_PAGE_DOWN:
        keyPageDown_ = true;
        break;
      case KeyEvent.VK_LEFT:
        keyLeft_ = true;
        break;
      case KeyEvent.VK_UP:
        keyUp_ = true;
        break;
      case KeyEvent.VK_RIGHT:
        keyRight_ = true;
        break;
      case KeyEvent.VK_DOWN:
        keyDown_ = true;
        break;
      default:
        break;
    }
  }

  public void keyReleased (KeyEvent e) {
    assert Thread.currentThread().equals(thread_);
    switch (e.getKeyCode()) {
      case KeyEvent.VK_PAGE_UP:
        keyPageUp_ = false;
        break;
      case KeyEvent.VK_PAGE_DOWN:
        keyPageDown_ = false;
        break;
      case KeyEvent.VK_LEFT:
        keyLeft_ = false;
        break;
      case KeyEvent.VK_UP:
        keyUp_ = false;
        break;
      case KeyEvent.VK_RIGHT:
        keyRight_ = false;
        break;
      case KeyEvent.VK_DOWN:
        keyDown_ = false;
        break;
      default:
        break;
    }
  }

  /**
   * Every non-Escape key is handled as a character, the same path used for LWJGL keyboard events.
   */
  public void keyTyped (KeyEvent e) {
    assert Thread.currentThread().equals(thread_);
    int code = e.getKeyCode();
    if (code == KeyEvent.VK_ESCAPE) {
      Runnable r = new Runnable() {
        public void run () {
          parent_.closeWindow();
        }
      };
      parent_.add(r);
    } else {
      processKeyCharacter(e.getKeyChar());
    }
  }

  public void mouseWheelMoved (MouseWheelEvent e) {
    assert Thread.currentThread().equals(thread_);
    // Scaled by -120, so one notch with rotation -1 gives +120 to processMouseWheel and zooms in.
    this.processMouseWheel(e.getWheelRotation() * -120);

  }
  
  /**
   * Unions the bounds of every configuration of every screen device into one virtual-desktop
   * rectangle. The starting rectangle sits at the origin, so the result also covers (0,0).
   */
  public static Rectangle getScreenBounds() {
    Rectangle virtualBounds = new Rectangle();

    GraphicsEnvironment ge = GraphicsEnvironment .getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge .getScreenDevices();
    for (int j = 0; j < gs.length; j++) { 
      GraphicsDevice gd = gs[j]; 
      GraphicsConfiguration[] gc = gd.getConfigurations();

      for (int i=0; i < gc.length; i++) {
          virtualBounds = virtualBounds.union(gc[i].getBounds());
      }
    }
    return virtualBounds;
  }

  /**
   * Runs on the render thread. It loads the libraries and the mode list, creates the display, sets
   * up GL state and lights, builds the models, loads the texture and finally runs the
   * initialization callbacks.
   */
  private void initalize (final DisplayMode dmDesired, Canvas parent) {
    closeRequested_ = false;

    // Make sure the library's are loaded and initialize DisplayModes
    this.loadLibrary();
    this.initializeDm();

    // Setup display
    try {
      Display.setTitle("Virtual Object");
      Rectangle bounds = getScreenBounds();
      canvas_ = parent;
      if (parent != null) {
        Display.setParent(parent);
      } else {
        // LWJGL keeps the parent of an earlier docked view; a window of its own has none.
        Display.setParent(null);
        if (dmDesired.getHeight() == bounds.height) {
          Display.setFullscreen(false);
        } else {
          Display.setFullscreen(false);
        }
        // For a separate window, the requested mode sets the window size.
        Display.setDisplayMode(dmDesired);
      }

      // This helps eliminate tearing.
      Display.setVSyncEnabled(true);

      // Initialize display
      Display.create();
    } catch (LWJGLException e) {
      // Setting the close flag here makes openGui skip the frame loop and go straight to
      // terminate.
      log_.severe("LWJGL exception thrown.  Closing Virtual Object window.  The window can be reopened.");
      closeRequested_ = true;
      return;
    }

    // Initial viewport size comes from the requested mode until updateCanvasSize reports the real
    // panel size.
    screenSize_ = new Dimension(dmDesired.getWidth(), dmDesired.getHeight());
    screenLocation_ = new Point(0, 0);

    // Sets the projection and eye before the first frame; elapsed time 0 means no recenter step
    // yet.
    moveCamera(0.0f);
    GL11.glClearColor(0, 0, 0.2f, 1.0f);
    GL11.glMatrixMode(GL11.GL_MODELVIEW);
    GL11.glLoadIdentity();
    GL11.glEnable(GL11.GL_DEPTH_TEST);
    GL11.glEnable(GL11.GL_CULL_FACE);
    GL11.glClear(GL11.GL_ACCUM_BUFFER_BIT);
    GL11.glEnable(GL11.GL_BLEND);

    // Light
    GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, VirtualObjectUtil.AMBIENT);
    GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, VirtualObjectUtil.AMBIENT0);
    GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, VirtualObjectUtil.DIFFUSE0);
    GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, VirtualObjectUtil.SPECULAR0);
    GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, VirtualObjectUtil.LIGHT_POS);
    GL11.glEnable(GL11.GL_LIGHT0);
    GL11.glEnable(GL11.GL_LIGHTING);
    GL11.glEnable(GL11.GL_LINE_SMOOTH);

    // Models
    sword_ = new PotatoModel(swordFile_, SWORD_SCALE);
    loop_ = new PotatoModel(loopFile_, LOOP_SCALE);
    models_.add(sword_);
    models_.add(lightSword_);
    models_.add(loop_);
    models_.add(path_);
    // Shows the stored model and reapplies the stored path flag, so choices made before a reopen
    // carry over.
    changeModel(whichModel_);
    setSwordVertical(false);
    path_.setDraw(drawPath_);

    // Texture handle 0 makes drawGroundPlane fall back to the checkerboard.
    textureHandle_ = GLApp.makeTexture(textureFile_, true, true);
    
    // Run initialization callbacks
    for (Runnable r : initializationSequence_) {
      r.run();
    }
  }
  
  
  
  /**
   * Loads libraries first so org.lwjgl.librarypath is set before LWJGL is used. It then lists
   * modes of at least 640x480 with 32 bits per pixel at 60 Hz, sorted by width and then height,
   * largest first. Example order: 1920x1080, 1280x1024, 1280x720.
   */
  public void initializeDm() {
    this.loadLibrary();
    if (!this.initializeDm_) {
      try {
        DisplayMode[] modes = org.lwjgl.util.Display.getAvailableDisplayModes(640, 480, -1, -1, 32, 32, 60, 60);
  
        // Sort largest mode first
        class CompareMode implements Comparator<DisplayMode> {
          public int compare (DisplayMode a, DisplayMode b) {
            if (a.getWidth() == b.getWidth()) {
              return Integer.compare(b.getHeight(), a.getHeight());
            } else {
              return Integer.compare(b.getWidth(), a.getWidth());
            }
          }
        }
        Arrays.sort(modes, new CompareMode());
  
        // Add a screen-sized mode if it is missing
        Rectangle bounds = getScreenBounds();
        // The screen-sized mode is compared only against the largest mode after sorting. When it
        // is missing (or no mode is listed, as under Xvfb) it is put in slot 0 and the others shift
        // by one.
        if (modes.length > 0 && modes[0].getWidth() == bounds.width && modes[0].getHeight() == bounds.height) {
          this.dm_ = modes;
        } else {
          // Example: screen 2560x1440 with largest listed mode 1920x1080 gives dm_ = {2560x1440,
          // 1920x1080, ...}, one longer than modes.
          this.dm_ = new DisplayMode[modes.length + 1];
          this.dm_[0] = new DisplayMode(bounds.width, bounds.height);
          for (int i = 0; i < modes.length; i++) {
            this.dm_[i + 1] = modes[i];
          }
        }
      } catch (LWJGLException e) {
        // Could not initialize a virtual display
        this.dm_ = null;
      }

        // Set after a failure too, so a failed listing leaves dm_ null for the life of this
        // object.
        this.initializeDm_ = true;
    }
  }

  /**
   * Runs on the render thread as it exits: frees the models, destroys the display, clears thread_
   * so isInitialized turns false and openGui may start again, then runs the termination callbacks.
   */
  private void terminate () {

    // Models
    models_.cleanup();
    sword_ = null;
    loop_ = null;

    try {
      Display.destroy();
      // LWJGL leaves the window's DestroyWindow in its X output buffer. A round trip sends it while
      // a parent canvas still exists; once the canvas is gone, it fails the next Display.create.
      Pbuffer.getCapabilities();
    } catch (IllegalStateException ise) {
      log_.log(Level.INFO, "Could not destroy the virtual object display.");
    }

    thread_ = null;

    // Run termination callbacks
    for (Runnable r : teminationSequence_) {
      r.run();
    }
  }

  /**
   * This Runnable will be called at the end of the termination sequence which will occur on the LWJGL thread.
   * 
   * @param r
   */
  public void registerTerminationCallback (Runnable r) {
    this.teminationSequence_.add(r);
  }

  /**
   * NOTE: the callback will be run on the LWJGL thread. This Runnable will be called at the end of the initialization
   * process.
   * 
   * @param r
   */
  public void registerInitializationCallback (Runnable r) {
    this.initializationSequence_.add(r);
  }

  /**
   * Order per frame: handle close requests, run queued tasks, check the canvas, clear, then time,
   * input, camera and drawing, and finally present. Queued tasks run before the canvas check, so a
   * close request queued by closeGuiAndWait still takes effect.
   */
  private void update () {
    try {

      // Check for close request.
      if (Display.isCloseRequested()) {
        closeRequested_ = true;
        return;
      }
      // Run queued tasks.
      Runnable r;
      while ((r = queue_.poll()) != null) {
        r.run();
      }
      if (canvas_ != null && !canvas_.isDisplayable()) {
        closeRequested_ = true;
        return;
      }

      // Clear previous screen.
      GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
      // A zero-sized panel skips drawing and Display.update for this frame.
      if (screenSize_.width <= 0 || screenSize_.height <= 0) {
        return;
      }

      // Get elapsed time.
      if (fpsCounter_ == 0) {
        fpsCounter_ = System.nanoTime();
      }
      long currTime = System.nanoTime();

      final float fpsTimeSec = (currTime - fpsCounter_) * 1e-9f;

      // Show the FPS.
      fps_++;
      // Reports frames counted since the window opened. Example: 61 frames after 1.01 s gives
      // frameRateUpdate(61) and a new window from this frame.
      if (fpsTimeSec > 1.0f) {
        fpsCounter_ = currTime;
        parent_.frameRateUpdate(fps_);
        fps_ = 0;
      }
      // The first frame gets an elapsed time of 0, so it makes no camera motion.
      if (incrementalTimeSec_ == 0) {
        incrementalTimeSec_ = currTime;
      }
      final float incrementalTimeSec = (currTime - incrementalTimeSec_) * 1e-9f;
      incrementalTimeSec_ = currTime;

      // Control drawing.
      keyboard(incrementalTimeSec);
      moveCamera(incrementalTimeSec);
      // The ground is at z = 1 and -z is up (gluLookAt uses up 0,0,-1). With the eye at or above
      // the ground, the mirrored scene is drawn first, the translucent ground over it, then the
      // models; from below, the models are drawn before the ground.
      if (eye_.z <= 1.0) {
        if (drawGroundPlane_) {
          drawReflection();
          drawGroundPlane();
        }
        drawObjects();
      } else {
        drawObjects();
        if (drawGroundPlane_) {
          drawGroundPlane();
        }
      }

      // The canvas can be removed while this frame is drawn; Display.update is skipped in that
      // case.
      if (canvas_ != null && !canvas_.isDisplayable()) {
        closeRequested_ = true;
        return;
      }

      // Update the display.
      Display.update();
    } catch (OpenGLException e) {
      log_.severe("OpenGL exception thrown.  Closing Virtual Object window.  The window can be reopened.");
      closeRequested_ = true;
      return;
    }
  }

  /**
   * Used by external classes to inform the Virtual Object of a change in display location and size of the panel it is
   * drawing to. This method does not require external synchronization and will be immediately executed by the calling
   * thread.
   * 
   * @param size
   *          Size of the canvasing panel in pixels.
   * @param location
   *          Location of the canvas in pixels.
   */
  public void updateCanvasSize (Dimension size, Point location) {
    screenSize_ = size;
    screenLocation_ = location;
  }

  /**
   * Asks the parent, through its own queue, to refresh its display of these settings.
   */
  private void updateParent () {
    Runnable r = new Runnable() {
      public void run () {
        parent_.updateDisplay();
      }
    };
    parent_.add(r);
  }

  /*
   * Key and Mouse event methods.
   */
  private void processKeyCharacter (char c) {
    switch (c) {
      case 'a':
      case ' ':
        resetAlignment();
        resetParentAlignment();
        break;
      case 'c':
        path_.clearPath();
        break;
      case 'o':
        setDrawOrientation(!isDrawOrientation());
        break;
      case 'f':
        Runnable r = new Runnable() {
          public void run () {
            parent_.setFullScreen(true);
          }
        };
        parent_.add(r);
        break;
      case 'p':
        setDrawPath(!isDrawPath());
        break;
      case 'm':
        setDrawModel(!isDrawModel());
        break;
      case 'g':
        setDrawGround(!isDrawGround());
        break;
      case 's':
        changeSwordModel();
        break;
    }
    updateParent();
  }

  /**
   * Zooms on a log scale of range + 1. Example: delta +120 lowers log10 by 0.06, so range 1.8
   * gives 2.8 * 10^-0.06 - 1, about 1.44. A range below -1 is clamped so log10(0) gives -infinity
   * and range stays at -1.
   */
  private void processMouseWheel (int deltaWheel) {
    // Use logarithm to provide exponential motion
    double range = (cameraAzElRange_.z + 1.0);
    if (range < 0.0)
      range = 0.0;
    double logRange = Math.log10(range);
    logRange -= 0.0005 * deltaWheel;

    cameraAzElRange_.z = (float) Math.pow(10, logRange) - 1.0f;
  }

  /**
   * Runs once per frame on the render thread. Held keys turn the camera at CAMERA_ANGLE_RATE, so
   * 0.5 s on Left adds about 0.5236 rad to azimuth. Up and Down zoom by 0.75 log units per second:
   * 1 s on Up scales range + 1 by 10^-0.75, about 0.178.
   */
  private void keyboard (float elapsedTimeSec) {
    Keyboard.poll();

    if (Keyboard.isKeyDown(Keyboard.KEY_LEFT) || keyLeft_) {
      cameraAzElRange_.x += elapsedTimeSec * CAMERA_ANGLE_RATE;
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT) || keyRight_) {
      cameraAzElRange_.x -= elapsedTimeSec * CAMERA_ANGLE_RATE;
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_PRIOR) || keyPageUp_) {
      cameraAzElRange_.y += elapsedTimeSec * CAMERA_ANGLE_RATE;
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_NEXT) || keyPageDown_) {
      cameraAzElRange_.y -= elapsedTimeSec * CAMERA_ANGLE_RATE;
    }

    double steps = elapsedTimeSec * 1500.0f;
    // Use logarithm to provide exponential motion
    double range = (cameraAzElRange_.z + 1.0);
    if (range < 0.0)
      range = 0.0;
    double logRange = Math.log10(range);
    if (Keyboard.isKeyDown(Keyboard.KEY_UP) || keyUp_) {
      logRange -= 0.0005 * steps;
      cameraAzElRange_.z = (float) Math.pow(10, logRange) - 1.0f;
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_DOWN) || keyDown_) {
      logRange += 0.0005 * steps;
      cameraAzElRange_.z = (float) Math.pow(10, logRange) - 1.0f;
    }

    // Escape on LWJGL's keyboard both asks the parent to close and is passed on as a character.
    while (Keyboard.next()) {
      if (Keyboard.getEventKeyState()) {
        if (Keyboard.getEventKey() == Keyboard.KEY_ESCAPE) {
          Runnable r = new Runnable() {
            public void run () {
              parent_.closeWindow();
            }
          };
          parent_.add(r);
        }
        processKeyCharacter(Keyboard.getEventCharacter());
      }
    }
    while (Mouse.next()) {

      if (Mouse.hasWheel()) {
        int deltaWheel = Mouse.getDWheel();
        if (deltaWheel != 0) {
          processMouseWheel(deltaWheel);
        }
      }

      // A left press on button 0 measures how far the view point moves on screen for a one-degree
      // step, to set the drag scale, and checks for a double click.
      switch (Mouse.getEventButton()) {
        case 0:
          if (!leftMouseButton_ && Mouse.getEventButtonState()) {
            // Uses unit range and elevation limited to plus or minus 75 degrees, so the scale
            // depends only on direction.
            Vector3f normAer = new Vector3f(cameraAzElRange_);
            normAer.z = 1.0f;
            // 75 degrees
            float thresh = 1.3089969f;
            if (normAer.y > thresh)
              normAer.y = thresh;
            if (normAer.y < -thresh)
              normAer.y = -thresh;
            Vector3f point0 = sphere2rect(normAer);
            normAer.x += 0.017453292f;
            Vector3f pointAz = sphere2rect(normAer);
            normAer.x -= 0.017453292f;
            normAer.y += 0.017453292f;
            Vector3f pointEl = sphere2rect(normAer);

            // Calculate modelview, projection and viewport
            FloatBuffer modelMatrix = VirtualObjectUtil.createDirectFloatBuffer(16);
            FloatBuffer projMatrix = VirtualObjectUtil.createDirectFloatBuffer(16);
            IntBuffer viewport = VirtualObjectUtil.createDirectIntBuffer(16);
            GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, modelMatrix);
            GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projMatrix);
            GL11.glGetInteger(GL11.GL_VIEWPORT, viewport);

            FloatBuffer window0 = VirtualObjectUtil.createDirectFloatBuffer(3);
            FloatBuffer windowAz = VirtualObjectUtil.createDirectFloatBuffer(3);
            FloatBuffer windowEl = VirtualObjectUtil.createDirectFloatBuffer(3);

            // Negating a point gives the look-at direction used by moveCamera, and -0.1 on z
            // matches its eye and target offset. These calls read back the matrices that
            // moveCamera set for this frame.
            GLU.gluProject(-point0.x, -point0.y, -point0.z - 0.1f, modelMatrix, projMatrix, viewport, window0);
            GLU.gluProject(-pointAz.x, -pointAz.y, -pointAz.z - 0.1f, modelMatrix, projMatrix, viewport, windowAz);
            GLU.gluProject(-pointEl.x, -pointEl.y, -pointEl.z - 0.1f, modelMatrix, projMatrix, viewport, windowEl);

            // Radians per pixel for a one degree step in azimuth and elevation.
            mouseCameraScale_.x = -0.017453292f / (windowAz.get(0) - window0.get(0));
            mouseCameraScale_.y = -0.017453292f / (windowEl.get(1) - window0.get(1));

            int dx = Mouse.getEventX() - leftMouseClickLoc_.x;
            int dy = Mouse.getEventY() - leftMouseClickLoc_.y;
            long dt = Mouse.getEventNanoseconds() - leftMouseClickTime_;

            // Synchronize alignment with Sword when we double click.
            if (Math.abs(dx) <= DOUBLE_CLICK_DIST && Math.abs(dy) <= DOUBLE_CLICK_DIST && dt <= DOUBLE_CLICK_TIME) {
              resetAlignment();
              resetParentAlignment();
            }

            leftMouseClickLoc_.x = Mouse.getEventX();
            leftMouseClickLoc_.y = Mouse.getEventY();
            leftMouseClickTime_ = Mouse.getEventNanoseconds();
          }
          // Tracks button 0 from every event for it, so releases end the drag.
          leftMouseButton_ = Mouse.getEventButtonState();
          break;
        case 1:
          // Right button press clears the drawn path.
          if (Mouse.getEventButtonState()) {
            // right mouse button down
            path_.clearPath();
          }
          break;
        default:
          break;
      }

      // Drag uses the AWT screen pointer; y is negated because screen y grows downward.
      // lastMousePos_ is updated even when not dragging, so a new drag does not jump.
      PointerInfo pointerInfo = MouseInfo.getPointerInfo();
      Point currXy = (pointerInfo != null) ? pointerInfo.getLocation() : new Point();
      int dx = currXy.x - lastMousePos_.x;
      int dy = -(currXy.y - lastMousePos_.y);
      lastMousePos_ = currXy;
      if (leftMouseButton_) {
        cameraAzElRange_.x += dx * mouseCameraScale_.x;
        cameraAzElRange_.y += dy * mouseCameraScale_.y;
      }

    }

  }

  /**
   * Rebuilds the projection each frame. It first applies one recenter step: with 1.0 rad pending
   * and 0.016 s elapsed, it turns by about 0.0503 rad. Once the step covers what remains, it snaps
   * to the end and clears the pending turn.
   */
  private void moveCamera (float elapsedTimeSec) {
    assert Thread.currentThread().equals(thread_);
    GL11.glMatrixMode(GL11.GL_PROJECTION);
    GL11.glViewport(0, 0, screenSize_.width, screenSize_.height);
    GL11.glLoadIdentity();

    if (cameraPendingAz_ != 0.0f) {
      float currStep = elapsedTimeSec * CAMERA_RECENTER_RATE;
      if (currStep >= Math.abs(cameraPendingAz_)) {
        cameraAzElRange_.x += cameraPendingAz_;
        cameraPendingAz_ = 0.0f;
      } else {
        if (cameraPendingAz_ < 0) {
          // Negative rate.
          currStep = -currStep;
        }
        cameraAzElRange_.x += currStep;
        cameraPendingAz_ -= currStep;
      }
    }

    if (cameraAzElRange_.z > 2.5f) {
      cameraAzElRange_.z = 2.5f;
    }
    if (cameraAzElRange_.y <= -RADS_89) {
      cameraAzElRange_.y = -RADS_89;
    }
    if (cameraAzElRange_.y >= RADS_89) {
      cameraAzElRange_.y = RADS_89;
    }
    float range = (cameraAzElRange_.z + 1.0f);
    // Field of view 60 degrees; near plane is at most 0.1, far plane range + 11. Example: range
    // 1.8 gives near 0.1 and far 12.8.
    GLU.gluPerspective(60.0f, (float) screenSize_.width / (float) screenSize_.height, Math.min(0.1f, range * 0.1f), range + 10);
    eye_ = sphere2rect(cameraAzElRange_);

    Vector3f normAer = new Vector3f(cameraAzElRange_);
    // Range -1 mirrors the point through the origin, giving a unit-distance target on the far side
    // of the model from the eye.
    normAer.z = -1.0f;
    Vector3f lookAt = sphere2rect(normAer);
    // Offset the eye and target slightly.
    eye_.z -= 0.1f;
    lookAt.z -= 0.1f;

    // The view is multiplied into the projection matrix, which the mouse scaling reads back with
    // the modelview.
    GLU.gluLookAt(eye_.x, eye_.y, eye_.z, lookAt.x, lookAt.y, lookAt.z, 0, 0, -1);

    GL11.glMatrixMode(GL11.GL_MODELVIEW);
  }

  /**
   * Builds 10 by 10 unit squares spanning -5..5 in x and y at z = 1. Square t = x*10 + y owns
   * vertices 4t..4t+3. Its flag is true when x and y have equal parity: square (0,0) true, (0,1)
   * false.
   */
  private void createGroundPlane () {
    int groundWidth = 10;
    int groundHeight = 10;
    int xSquares = 10;
    int ySquares = 10;
    float dX = (float) groundWidth / xSquares;
    float dY = (float) groundHeight / ySquares;
    float x0 = -groundWidth * 0.5f;
    float y0 = -groundHeight * 0.5f;
    groundPlane_ = new Vector3f[4 * xSquares * ySquares];
    groundPlaneSquareToggle_ = new boolean[xSquares * ySquares];
    int i = 0;
    int t = 0;
    for (int x = 0; x < xSquares; x++) {
      for (int y = 0; y < ySquares; y++) {
        groundPlaneSquareToggle_[t++] = ((x % 2) ^ (y % 2)) == 0;
        groundPlane_[i++] = new Vector3f(x0 + x * dX, y0 + y * dY, 1);
        groundPlane_[i++] = new Vector3f(x0 + (x + 1) * dX, y0 + y * dY, 1);
        groundPlane_[i++] = new Vector3f(x0 + (x + 1) * dX, y0 + (y + 1) * dY, 1);
        groundPlane_[i++] = new Vector3f(x0 + x * dX, y0 + (y + 1) * dY, 1);
      }
    }
  }

  /**
   * Builds the grid on first use. With a texture it draws one 5 by 5 quad, with the texture
   * repeated three times at alpha 0.6667; otherwise it draws the two-colour checkerboard.
   * Lighting, culling and blending are restored to the settings initalize made.
   */
  private void drawGroundPlane () {
    if (groundPlane_ == null) {
      createGroundPlane();
    }
    GL11.glDisable(GL11.GL_LIGHTING);
    GL11.glDisable(GL11.GL_CULL_FACE);
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
    if (textureHandle_ != 0) {
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureHandle_);
      GL11.glColor4f(1.0f, 1.0f, 1.0f, 0.6667f);
      GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_DECAL);
      GLMaterial defaultMat = new GLMaterial();
      defaultMat.apply();
      float halfSize = 2.5f;
      float repeat = 3.0f;
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glTexCoord2f(repeat, repeat);
      GL11.glVertex3f(-halfSize, -halfSize, 1.0f);
      GL11.glTexCoord2f(0.0f, repeat);
      GL11.glVertex3f(halfSize, -halfSize, 1.0f);
      GL11.glTexCoord2f(0.0f, 0.0f);
      GL11.glVertex3f(halfSize, halfSize, 1.0f);
      GL11.glTexCoord2f(repeat, 0.0f);
      GL11.glVertex3f(-halfSize, halfSize, 1.0f);
      GL11.glEnd();
      GL11.glDisable(GL11.GL_TEXTURE_2D);
    } else {
      GL11.glClearColor(0, 0, 0, 1);
      GL11.glBegin(GL11.GL_QUADS);
      for (int p = 0; p < groundPlane_.length; p++) {
        // p / 4 is the square that vertex p belongs to.
        if (groundPlaneSquareToggle_[p / 4]) {
          GL11.glColor4f(0.20588236f, 0.1764706f, 0.21176471f, 0.6666667f);
        } else {
          GL11.glColor4f(0.0f, 0.6064f, 1.0f, 0.6666667f);
        }
        GL11.glVertex3f(groundPlane_[p].x, groundPlane_[p].y, groundPlane_[p].z);
      }
      GL11.glEnd();
      GL11.glClearColor(0, 0, 0.2f, 1.0f);
    }
    GL11.glEnable(GL11.GL_CULL_FACE);
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glEnable(GL11.GL_LIGHTING);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
  }

  /**
   * Mirrors the models through the ground plane: translating by 2 and then scaling z by -1 maps z
   * to 2 - z, so z = 1 stays put and z = 0 lands on 2. The mirror reverses winding, so clockwise
   * faces count as front while drawing; counter-clockwise and the normal light position are
   * restored afterwards.
   */
  private void drawReflection () {
    GL11.glMatrixMode(GL11.GL_MODELVIEW);
    GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, VirtualObjectUtil.LIGHT_POS_REFLECT);

    GL11.glEnable(GL11.GL_BLEND);
    GL11.glEnable(GL11.GL_LIGHTING);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glEnable(GL11.GL_POINT_SMOOTH);
    GL11.glEnable(GL11.GL_CULL_FACE);
    GL11.glPushMatrix();
    GL11.glTranslatef(0.0f, 0.0f, 2.0f);
    GL11.glScalef(1.0f, 1.0f, -1.0f);
    GL11.glFrontFace(GL11.GL_CW);
    models_.draw();
    GL11.glPopMatrix();
    GL11.glFrontFace(GL11.GL_CCW);

    GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, VirtualObjectUtil.LIGHT_POS);
  }

  private void drawObjects () {
    models_.draw();
  }

  /**
   * Asks the parent to choose the next model; any change reaches this view through the parent.
   */
  private void changeSwordModel () {
    Runnable r = new Runnable() {
      public void run () {
        parent_.pickNextModel();
      }
    };
    parent_.add(r);
  }

  /**
   * Extracts the model, material and texture files and the native libraries for this OS from the
   * jar, storing the model and texture paths in URI path form. The flag is set before the library
   * loop, so a later call returns true without repeating it. org.lwjgl.librarypath is set to the
   * folder of the last library extracted.
   */
  public static boolean loadLibrary () {
    if (isLibraryLoaded_) {
      return isLibraryLoaded_;
    }

    JarFileExtractor jfx = JarFileExtractor.getInstance();
    swordFile_ = jfx.extract(VirtualObject.class, SWORD, SWORD);
    jfx.extract(VirtualObject.class, SWORD_MTL, SWORD_MTL);

    File eff = new File(VirtualObject.swordFile_);
    swordFile_ = eff.toURI().getPath();

    VirtualObject.loopFile_ = jfx.extract(VirtualObject.class, LOOP, LOOP);
    jfx.extract(VirtualObject.class, LOOP_MTL, LOOP_MTL);

    eff = new File(VirtualObject.loopFile_);
    VirtualObject.loopFile_ = eff.toURI().getPath();

    VirtualObject.textureFile_ = jfx.extract(VirtualObject.class, TEXTURE, TEXTURE);
    eff = new File(VirtualObject.textureFile_);
    textureFile_ = eff.toURI().getPath();

    // Make a call to load the appropriate native libraries for this system
    String[] archSpecificLibrary;
    if (System.getProperty("os.name").startsWith("Linux")) {
      log_.info("Loading Linux libraries");
      archSpecificLibrary = LIBRARY_LINUX;
    } else if (System.getProperty("sun.arch.data.model") != null && System.getProperty("sun.arch.data.model").equals("64")) {
      log_.info("Loading 64 bit architecture libraries");
      archSpecificLibrary = LIBRARY_64;
    } else {
      log_.info("Loading 32 bit architecture libraries");
      archSpecificLibrary = LIBRARY_32;
    }
    // Copy library resources to a temporary file and load
    VirtualObject.isLibraryLoaded_ = true;

    String libraryPath = null;
    for (int i = 0; i < archSpecificLibrary.length; i++) {
      String libname = archSpecificLibrary[i];
      jfx = JarFileExtractor.getInstance();
      String libFilename = jfx.extract(VirtualObject.class, libname, libname);
      libraryPath = new File(libFilename).getParent();
    }

    if (libraryPath != null) {
      System.setProperty("org.lwjgl.librarypath", libraryPath);
    }

    return isLibraryLoaded_;
  }

  /**
   * Function specific to the sword coordinate system. Takes in az, el, aer. Returns i, j, k.
   * 
   * @param azElRange
   * @return Rect
   */
  private static Vector3f sphere2rect (Vector3f azElRange) {
    Vector3f point = new Vector3f();
    double cosEl = Math.cos(azElRange.y);
    point.x = -(float) (azElRange.z * cosEl * Math.cos(azElRange.x));
    point.y = (float) (azElRange.z * cosEl * Math.sin(azElRange.x));
    point.z = (float) (azElRange.z * Math.sin(azElRange.y));
    return point;
  }

  /**
   * Wraps by 2*pi with Java's %, which keeps the sign of the dividend. Example: 4 gives (7.1416 %
   * 6.2832) - 3.1416, about -2.2832.
   */
  private static double normalizeAngle (double angle) {
    return ((angle + Math.PI) % (2 * Math.PI)) - Math.PI;
  }
}
