package com.cydezo.motionStudio.virtualObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Basic utility methods for the Virtual Object.
 *
 */
public class VirtualObjectUtil {

    /**
     * Byte sizes of Java float and int, used to size direct buffers.
     */
    public static final int FLOAT_SIZE = 4;
    public static final int INT_SIZE = 4;

    /**
     * Multiply degrees by this to get radians, e.g. 180 * DEGS2RADS = PI.
     */
    public static final float DEGS2RADS = (float) Math.PI / 180.0f;

    /**
     * Colour and light constants are RGBA or XYZW four-float buffers, direct and in native order
     * as OpenGL calls through LWJGL expect.
     */
    public static final FloatBuffer AMBIENT = createDirectFloatBuffer(new float[]{0.5f, 0.5f, 0.5f, 1});

    public static final FloatBuffer AMBIENT0 = createDirectFloatBuffer(new float[]{0, 0, 0, 1});

    public static final FloatBuffer DIFFUSE0 = createDirectFloatBuffer(new float[]{0.2f, 0.2f, 0.2f, 1});

    public static final FloatBuffer SPECULAR0 = createDirectFloatBuffer(new float[]{0.5f, 0.5f, 0.5f, 1});

    public static final FloatBuffer LIGHT_POS = createDirectFloatBuffer(new float[]{-1.414f, -1.414f, -1.414f, 1});

    public static final FloatBuffer LIGHT_POS_REFLECT = createDirectFloatBuffer(new float[]{-1.414f, -1.414f, 3.414f, 1});

    public static final FloatBuffer WHITE = createDirectFloatBuffer(new float[]{1, 1, 1, 1});

    public static final FloatBuffer GRAY = createDirectFloatBuffer(new float[]{0.5f, 0.5f, 0.5f, 1});

    public static final FloatBuffer BLACK = createDirectFloatBuffer(new float[]{0, 0, 0, 1});

    public static final FloatBuffer GREEN = createDirectFloatBuffer(new float[]{0, .75f, 0, 1});

    public static final FloatBuffer BLUE = createDirectFloatBuffer(new float[]{0, 0, .75f, 1});

    private VirtualObjectUtil() {
    }

    /**
     * Creates a direct float buffer in native order holding the given values.
     *
     * @param floatArray values to copy into the buffer
     * @return FloatBuffer of float array.
     */
    public static FloatBuffer createDirectFloatBuffer(float[] floatArray) {
        final int size = floatArray.length;
        // Four bytes per float, e.g. 4 values need 16 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * FLOAT_SIZE);
        byteBuffer.order(ByteOrder.nativeOrder());
        for (int index = 0; index < size; ++index) {
            // Absolute puts leave the byte buffer's position at 0, so the returned view covers all
            // values without a flip.
            byteBuffer.putFloat(index * FLOAT_SIZE, floatArray[index]);
        }
        // The view takes the byte order set above; setting it after this call would not affect the
        // view.
        return byteBuffer.asFloatBuffer();
    }

    /**
     * Creates a direct float buffer with capacity size and native order.
     *
     * @param size to allocate
     * @return empty FloatBuffer of sufficient size
     */
    public static FloatBuffer createDirectFloatBuffer(int size) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * FLOAT_SIZE);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asFloatBuffer();
    }

    /**
     * Creates a direct int buffer with capacity size and native order.
     *
     * @param size to allocate
     * @return empty IntBuffer of sufficient size
     */
    public static IntBuffer createDirectIntBuffer(int size) {
        // Capacity is in ints, so size 3 allocates 12 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * INT_SIZE);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asIntBuffer();
    }
}
