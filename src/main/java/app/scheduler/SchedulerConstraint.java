/*
 * Holds a scheduling constraint's uuid, delay, network status, optional deadline and data; two
 * fields have getters and toString prints all five.
 */
package app.scheduler;

import android.support.v4.media.k_2;

public class SchedulerConstraint {
	private String uuid;
	private long delayInMs;
	private int networkStatus;
	private Long overrideDeadlineInMs;
	private Object data;

	public int getNetworkStatus() {
		return this.networkStatus;
	}

	public String getUuid() {
		return this.uuid;
	}

	@Override
	public String toString() {
		StringBuilder builder = k_2.a("SchedulerConstraint{uuid='");
		builder.append(this.uuid);
		builder.append('\'');
		builder.append(", delayInMs=");
		builder.append(this.delayInMs);
		builder.append(", networkStatus=");
		builder.append(this.networkStatus);
		builder.append(", overrideDeadlineInMs=");
		// overrideDeadlineInMs is a Long and data an Object, so unset values print as null rather
		// than failing.
		builder.append(this.overrideDeadlineInMs);
		builder.append(", data=");
		builder.append(this.data);
		builder.append('}');
		return builder.toString();
	}
}
