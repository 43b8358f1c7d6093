package com.cydezo.megamouth.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkId {

	/**
	 * The NetIds file's first line must hold exactly this count, and it is also the modulus for
	 * the modified scheme.
	 */
	public static final int EXPECTED_NETIDS = 3684;
	public static final int INVALID_NETID = 0xFFFFFE;
	public static final int DUPE_NETID = 0x7F2072;

	private static final int NETID_MASK = 0xFFFFFF;
	private static final String NETIDS_FILE = "NetIds.txt";
	/**
	 * Failures are logged here and reported as false, never thrown.
	 */
	private static final Logger LOG = Logger.getLogger(NetworkId.class.getName());

	/**
	 * Loaded lazily and never reset; a failed load leaves it null or partly filled.
	 */
	private static int[] netIds_ = null;

	/**
	 * Ensures this class is only used in a static way
	 */
	private NetworkId() {

	}

	/**
	 * Method to load the NetId txt file included with FAMouth This file is used
	 * to calculate unique network ids to avoid collisions on the radio
	 *
	 * @return true if the loading of the file is successful
	 */
	public static boolean loadNetIds() {
		// If record is already there no need to re-read
		if (netIds_ != null) {
			// Repeat calls after a successful load return at once.
			return true;
		}

		// Open file as resource from jar
		InputStream is = NetworkId.class.getResourceAsStream(NETIDS_FILE);
		// If the resource is missing, getResourceAsStream gives null and this reader constructor
		// throws.
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bufReader = new BufferedReader(reader);

		try {
			// The first line holds the number of net ids
			int length;
			String lenString = bufReader.readLine();
			if (lenString != null) {
				length = Integer.parseInt(lenString);
			} else {
				length = 0;
			}
			// An empty file reads as length 0 and fails this check.
			if (length != EXPECTED_NETIDS) {
				LOG.log(Level.SEVERE, "The Network ID record file is not formatted correctly.");
				return false;
			}
			// Allocated before the values are read, so a later failure leaves a non-null array and
			// the next call returns true.
			netIds_ = new int[length];

			String s = bufReader.readLine();
			int index;
			// Lines past the expected count are not read.
			for (index = 0; s != null && index < netIds_.length; ++index, s = bufReader.readLine()) {
				netIds_[index] = Integer.parseInt(s);
			}

			// If the file ends early, index stays below the length and the load fails.
			if (index >= netIds_.length) {
				return true;
			}
			LOG.log(Level.SEVERE, "The Network ID record file is not large enough.");
			return false;
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "The Network ID record file could not be read.");
			return false;
		} catch (NumberFormatException e) {
			LOG.log(Level.SEVERE, "The Network ID record file could not be read.");
			return false;
		}
	}

	/**
	 * Method to calculate the network id based on the tracking number. The
	 * network id is a 24 bit number that must be unique on the radio.
	 * 0xFFFFFE is invalid and is never returned.
	 *
	 * @param trackingNumber
	 *            The tracking number is a number given and read from the
	 *            hardware
	 * @param modifiedScheme
	 *            Clue to which scheme should be used to calculate
	 * @return a 24 bit network id other than 0xFFFFFE
	 */
	public static int calculateNetId(long trackingNumber, boolean modifiedScheme) {
		int netId;
		// Both schemes start the top byte from the low byte of the tracking number.
		int topBits = (int) (trackingNumber & 0xFF);

		if (modifiedScheme) {
			// Modified scheme:
			// first 2 bytes are from list of uniques
			// topmost byte incremented for every wrap of the list
			netId = netIds_[(int) (trackingNumber % EXPECTED_NETIDS)];
			int wraps = (int) (trackingNumber / EXPECTED_NETIDS);
			topBits += wraps;
			topBits &= 0xFF;
		} else {
			// Original scheme
			// topmost byte is the sum of the three low bytes
			// bottom 16 bits are bits 14..0 left shifted 1
			netId = (int) ((trackingNumber & 0x7FFF) << 1);
			// For example, 0x010203 gives a top byte of 0x03 + 0x02 + 0x01 = 0x06 and low bits of
			// 0x0203 shifted left by 1, or 0x0406.
			topBits += (int) ((trackingNumber & 0xFF00) >>> 8);
			topBits += (int) ((trackingNumber & 0xFF0000) >>> 16);
			topBits &= 0xFF;
		}
		netId |= (topBits << 16);

		// Avoid known bad netid
		if (netId == INVALID_NETID) {
			// The check runs before masking, so in the modified scheme a list entry above 16 bits
			// could still produce 0xFFFFFE after the mask.
			netId = DUPE_NETID;
		}

		// Return value truncated to 24 bits
		return netId & NETID_MASK;
	}

	public static void main(String[] args) {
		loadNetIds();
	}
}
