package com.eldatix.ez.testapp.runtime;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamp utility class.
 */
public class TimestampProvider {

	/**
	 * Return the current time stamp in the system's default time zone.
	 * Date format is yyyy-MM-dd-HH-mm-ss-SS
	 * 
	 * @return A string containing the time stamp.
	 */
	public String getTimeStamp() {
		// A new formatter is created on each call, because SimpleDateFormat is not thread-safe and
		// must not be shared.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS");
		return timeFormat.format(new Date());
	}

}
