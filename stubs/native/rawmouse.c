/*
 * Stand-in for the native cursor library behind com.cydezo.talon.rawmouse.RawWindows
 * (a Windows DLL in the product). This JNI library does the same jobs on this machine's
 * X11 display through Xlib and the XTest extension. The build compiles it into
 * com/cydezo/talon/rawmouse/RawMouse64.dll, where RawMouseRobot extracts it from.
 */
#include <jni.h>
#include <X11/Xlib.h>
#include <X11/XF86keysym.h>
#include <X11/extensions/XTest.h>

static Display *display_ = NULL;

/* Opens the display named by $DISPLAY on first use; NULL when there is none. */
static Display *getDisplay(void)
{
    if (display_ == NULL) {
        display_ = XOpenDisplay(NULL);
    }
    return display_;
}

/* Sends one press and release of the key that carries the keysym. */
static void tapKeysym(KeySym keysym)
{
    Display *d = getDisplay();
    KeyCode code;
    if (d == NULL || keysym == NoSymbol) {
        return;
    }
    code = XKeysymToKeycode(d, keysym);
    if (code == 0) {
        return;
    }
    XTestFakeKeyEvent(d, code, True, CurrentTime);
    XTestFakeKeyEvent(d, code, False, CurrentTime);
    XSync(d, False);
}

/* Relative motion as a device would report it (XTest). */
JNIEXPORT void JNICALL Java_com_cydezo_talon_rawmouse_RawWindows_moveMouse(JNIEnv *env, jclass cls, jint dx, jint dy)
{
    Display *d = getDisplay();
    if (d == NULL) {
        return;
    }
    XTestFakeRelativeMotionEvent(d, dx, dy, CurrentTime);
    XSync(d, False);
}

/* Moves the pointer by dx, dy from where it is. */
JNIEXPORT void JNICALL Java_com_cydezo_talon_rawmouse_RawWindows_moveCursor(JNIEnv *env, jclass cls, jint dx, jint dy)
{
    Display *d = getDisplay();
    if (d == NULL) {
        return;
    }
    XWarpPointer(d, None, None, 0, 0, 0, 0, dx, dy);
    XSync(d, False);
}

/* Puts the pointer at x, y of the root window. */
JNIEXPORT void JNICALL Java_com_cydezo_talon_rawmouse_RawWindows_setCursor(JNIEnv *env, jclass cls, jint x, jint y)
{
    Display *d = getDisplay();
    if (d == NULL) {
        return;
    }
    XWarpPointer(d, None, DefaultRootWindow(d), 0, 0, 0, 0, x, y);
    XSync(d, False);
}

/* Writes the pointer's root position into position[0], position[1]. */
JNIEXPORT jboolean JNICALL Java_com_cydezo_talon_rawmouse_RawWindows_getCursor(JNIEnv *env, jclass cls, jintArray position)
{
    Display *d = getDisplay();
    Window root, child;
    int rootX, rootY, winX, winY;
    unsigned int mask;
    jint xy[2];
    if (d == NULL || position == NULL || (*env)->GetArrayLength(env, position) < 2) {
        return JNI_FALSE;
    }
    if (!XQueryPointer(d, DefaultRootWindow(d), &root, &child, &rootX, &rootY, &winX, &winY, &mask)) {
        return JNI_FALSE;
    }
    xy[0] = rootX;
    xy[1] = rootY;
    (*env)->SetIntArrayRegion(env, position, 0, 2, xy);
    return JNI_TRUE;
}

/* Windows virtual-key codes the robot sends, as X keysyms. */
JNIEXPORT void JNICALL Java_com_cydezo_talon_rawmouse_RawWindows_sendKey(JNIEnv *env, jclass cls, jint keyCode)
{
    KeySym keysym = NoSymbol;
    switch (keyCode) {
    case 0xA6: keysym = XF86XK_Back; break;
    case 0xA7: keysym = XF86XK_Forward; break;
    case 0xA8: keysym = XF86XK_Refresh; break;
    case 0xAB: keysym = XF86XK_Favorites; break;
    case 0xAC: keysym = XF86XK_HomePage; break;
    case 0xAD: keysym = XF86XK_AudioMute; break;
    case 0xAE: keysym = XF86XK_AudioLowerVolume; break;
    case 0xAF: keysym = XF86XK_AudioRaiseVolume; break;
    default: break;
    }
    tapKeysym(keysym);
}

/* Windows application commands the robot sends, as X keysyms. */
JNIEXPORT void JNICALL Java_com_cydezo_talon_rawmouse_RawWindows_sendAppCommand(JNIEnv *env, jclass cls, jint command)
{
    KeySym keysym = NoSymbol;
    switch (command) {
    case 1: keysym = XF86XK_Back; break;
    case 2: keysym = XF86XK_Forward; break;
    case 3: keysym = XF86XK_Refresh; break;
    case 6: keysym = XF86XK_Favorites; break;
    case 7: keysym = XF86XK_HomePage; break;
    case 8: keysym = XF86XK_AudioMute; break;
    case 9: keysym = XF86XK_AudioLowerVolume; break;
    case 10: keysym = XF86XK_AudioRaiseVolume; break;
    case 13: keysym = XF86XK_AudioStop; break;
    case 51: keysym = XF86XK_ChannelUp; break;
    case 52: keysym = XF86XK_ChannelDown; break;
    default: break;
    }
    tapKeysym(keysym);
}
