package com.teldatix.bolt.push;

/**
 * Constants shared by the push classes.
 */
public class CommonUtilities {

	// Google project id
	static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Intent extra key holding the push message.
	 */
	static final String EXTRA_MESSAGE = "message";
}
