/*
 * Holds a tag and a Date timestamp, both set once in the constructor and returned unchanged by the
 * two getters.
 */
package app.model;

import java.util.Date;

public class TimedRecord {
	private final String tag;
	private final Date timestamp;

	public TimedRecord(String tag, Date timestamp, Integer number, Boolean flag, Boolean otherFlag) {
		this.tag = tag;
		this.timestamp = timestamp;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public String getTag() {
		return this.tag;
	}
}
