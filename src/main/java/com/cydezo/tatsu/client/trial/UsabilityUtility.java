package com.cydezo.tatsu.client.trial;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Class with helper functions for usability testing.
*
*/
public final class UsabilityUtility {

			private UsabilityUtility() {
			// Not used, this is just a utility class
			}

			/**
			 * kk is the hour from 1 to 24. The suffix is random hex from 0 to fffe without
			 * padding.
			 */
			public static String getUniqueIdentifier() {

							// Get the current time
							DateFormat format = new SimpleDateFormat("yyyyMMdd_kkmmssSSS");

							// Get a random number
							String rnd = Integer.toHexString((int) (Math.floor(Math.random() * 65535)));

							return (format.format(new Date()) + "_" + rnd);
			}

}
