/*
 * Reads yaw and pitch out of a rotation's quaternion components and rotates vectors with the
 * equivalent matrix, all as stateless static functions. The formulas assume a unit quaternion with
 * Q0 as the scalar part.
 */
package com.cydezo.motionStudio.virtualObject;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;

/**
 * Static functions for computing things from quaternions.
 */
public class Quaternion {

	private Quaternion() {
	}

	/**
	 * Returns yaw in radians (-PI to +PI) from a quaternion.
	 */
	public static double getYaw(Rotation q) {
		double qw = q.getQ0();
		double qx = q.getQ1();
		double qy = q.getQ2();
		double qz = q.getQ3();
	    // x and y are first-column terms of the rotation matrix; e.g. 90 degrees about z (qw = qz
	    // = 0.7071) gives x = 0, y = 1 and a yaw of PI/2.
	    double x  = 2 * qw * qw + 2 * qx * qx - 1;
	    double y  = 2 * qx * qy + 2 * qw * qz;

	    double yaw = Math.atan2(y, x);
	    return yaw;
	}

	public static double getYawInverse(Rotation q) {
		double qw = q.getQ0();
		// Negating the vector part gives the conjugate, which for a unit quaternion is the inverse
		// rotation, so this is the yaw of the reverse turn.
		double qx = -q.getQ1();
		double qy = -q.getQ2();
		double qz = -q.getQ3();
	    double x  = 2 * qw * qw + 2 * qx * qx - 1;
	    double y  = 2 * qx * qy + 2 * qw * qz;

	    double yaw = Math.atan2(y, x);
	    return yaw;
	}

	/**
	 * Returns pitch in radians (-PI/2 to +PI/2) from a quaternion.
	 */
	public static double getPitch(Rotation q) {
		double qw = q.getQ0();
		double qx = q.getQ1();
		double qy = q.getQ2();
		double qz = q.getQ3();
	    double z  = 2 * qx * qz - 2 * qw * qy;
	    // e.g. 90 degrees about y (qw = qy = 0.7071) gives z = -1 and a pitch of PI/2; a z rounded
	    // just past plus or minus 1 makes asin return NaN.
	    double pitch = Math.asin(-z);
	    return pitch;
	}

	public static double getPitchInverse(Rotation q) {
		double qw = q.getQ0();
		double qx = -q.getQ1();
		double qy = -q.getQ2();
		double qz = -q.getQ3();
	    double z  = 2 * qx * qz - 2 * qw * qy;
	    double pitch = Math.asin(-z);
	    return pitch;
	}

	/**
	 * Rotates vector by quaternion.
	 */
	public static Vector3D rotateByQuaternion(Vector3D v, Rotation q) {
		double qw = q.getQ0();
		double qx = q.getQ1();
		double qy = q.getQ2();
		double qz = q.getQ3();
		double t2, t3, t4, t5, t6, t7, t8, t9, t10;
		t2 = qw * qx;
		t3 = qw * qy;
		t4 = qw * qz;
		t5 = -qx * qx;
		t6 = qx * qy;
		t7 = qx * qz;
		t8 = -qy * qy;
		t9 = qy * qz;
		t10 = -qz * qz;
		// Computes v plus twice a matrix built from the products above, applied to v; e.g. 90
		// degrees about z maps (1, 0, 0) to (0, 1, 0), and the identity leaves v unchanged.
		Vector3D retVal = new Vector3D(
			// columns:                x                      y                    z
			// rows:
			2 * ((t8 + t10) * v.getX() + (t6 - t4) * v.getY() + (t3 + t7) * v.getZ() ) + v.getX(),
			2 * ((t4 + t6) * v.getX() + (t5 + t10) * v.getY() + (t9 - t2) * v.getZ() ) + v.getY(),
			2 * ((t7 - t3) * v.getX() + (t2 + t9) * v.getY() + (t5 + t8) * v.getZ() ) + v.getZ() );
		return retVal;
	}
}
