/*
 * Stand-in for the device library (com.cydezo.jfreespace): the simple motion of a simulated
 * handheld (a steady rotation under gravity), from which the streamed reports are computed.
 */
package com.cydezo.jfreespace.sim;

/**
 * A handheld turning at a steady rate about a fixed body axis, held still otherwise.
 */
public class SimMotion {

    /** Earth magnetic field in the world frame, gauss. */
    private static final double[] MAGNETIC_FIELD = {0.2, 0.0, -0.4};
    /** Pointer counts per degree of yaw or pitch. */
    private static final double COUNTS_PER_DEGREE = 10.0;
    /** Temperature of the simulated sensors, degrees C. */
    private static final double TEMPERATURE = 25.0;

    private final double[] rateRad_;
    private final double[] gravity_;
    private final long start_ = System.nanoTime();
    private double pointerRestX_ = 0;
    private double pointerRestY_ = 0;

    /**
     * @param rateDeg rotation rate in degrees/s about body x, y, z
     * @param gravity gravity in the world frame, m/s^2
     */
    public SimMotion(double[] rateDeg, double[] gravity) {
        rateRad_ = new double[] {Math.toRadians(rateDeg[0]), Math.toRadians(rateDeg[1]), Math.toRadians(rateDeg[2])};
        gravity_ = gravity.clone();
    }

    /** @return seconds since the motion started */
    public double now() {
        return (System.nanoTime() - start_) / 1e9;
    }

    /** @return angular velocity in rad/s, body frame */
    public double[] getAngularVelocity() {
        return rateRad_.clone();
    }

    /**
     * Orientation at a time: rotation by |rate| * t about the rate axis.
     *
     * @param t seconds
     * @return quaternion w, x, y, z
     */
    public double[] getOrientation(double t) {
        double norm = Math.sqrt(rateRad_[0] * rateRad_[0] + rateRad_[1] * rateRad_[1] + rateRad_[2] * rateRad_[2]);
        if (norm == 0) {
            return new double[] {1, 0, 0, 0};
        }
        double half = norm * t / 2;
        double s = Math.sin(half) / norm;
        return new double[] {Math.cos(half), rateRad_[0] * s, rateRad_[1] * s, rateRad_[2] * s};
    }

    /**
     * Acceleration felt by the handheld (gravity only), in the body frame.
     *
     * @param t seconds
     * @return m/s^2
     */
    public double[] getAcceleration(double t) {
        return toBody(getOrientation(t), gravity_);
    }

    /**
     * Magnetic field seen by the handheld, in the body frame.
     *
     * @param t seconds
     * @return gauss
     */
    public double[] getMagneticField(double t) {
        return toBody(getOrientation(t), MAGNETIC_FIELD);
    }

    /** @return temperature in degrees C */
    public double getTemperature() {
        return TEMPERATURE;
    }

    /**
     * Pointer movement over one report period, from yaw (z) and pitch (y) rates; fractions carry
     * over to the next report and each delta stays within -127..127.
     *
     * @param periodS the report period in seconds
     * @return dx, dy
     */
    public synchronized int[] nextPointerDelta(double periodS) {
        pointerRestX_ += -Math.toDegrees(rateRad_[2]) * periodS * COUNTS_PER_DEGREE;
        pointerRestY_ += -Math.toDegrees(rateRad_[1]) * periodS * COUNTS_PER_DEGREE;
        int dx = (int) Math.max(-127, Math.min(127, Math.round(pointerRestX_)));
        int dy = (int) Math.max(-127, Math.min(127, Math.round(pointerRestY_)));
        pointerRestX_ -= dx;
        pointerRestY_ -= dy;
        return new int[] {dx, dy};
    }

    /** Rotates a world vector into the body frame (by the inverse of q). */
    private static double[] toBody(double[] q, double[] v) {
        double w = q[0];
        double x = -q[1];
        double y = -q[2];
        double z = -q[3];
        // v' = q* v q, written out as a rotation matrix of the conjugate
        return new double[] {
            (1 - 2 * (y * y + z * z)) * v[0] + 2 * (x * y - w * z) * v[1] + 2 * (x * z + w * y) * v[2],
            2 * (x * y + w * z) * v[0] + (1 - 2 * (x * x + z * z)) * v[1] + 2 * (y * z - w * x) * v[2],
            2 * (x * z - w * y) * v[0] + 2 * (y * z + w * x) * v[1] + (1 - 2 * (x * x + y * y)) * v[2]
        };
    }
}
