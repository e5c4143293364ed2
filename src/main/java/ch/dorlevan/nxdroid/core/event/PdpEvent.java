/*
 * Records one packet data (PDP) connection transition: its type, the state it left and the
 * connection details known at that time. It turns that record into key/value fields and flags for
 * a cache entry, or into a timestamped log line. The constructor copies every detail field from
 * the previous event, so values learned earlier, such as the APN seen while connecting, carry into
 * later events. The public fields can then be overwritten with whatever changed. fill adds two
 * data-technology fields and then a list of "KEY=value" flags chosen by type; toLogLine and
 * toString render the type as text.
 */
package ch.dorlevan.nxdroid.core.event;

import android.os.Build;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class PdpEvent extends BaseEvent {
	/**
	 * Each event has its own formatter instance, and the US locale keeps the digits and separators
	 * of the timestamp fixed whatever the device locale is.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	public final PdpEventType type;
	public final PdpState previousState;
	/**
	 * Every ';' inside a value is replaced by this before the value becomes a flag, so an APN of
	 * "a;b" is written as "APN=a b".
	 */
	private final String separator = " ";

	public String apn; // CONNECTING
	public String legacyCause; // FAIL and using old Android version
	public String cause; // CONNECTING, CONNECTED, DROP or FAIL

	public String proxy; // CONNECTING
	public String port; // CONNECTING
	public String ipAddress; // CONNECTED
	public String gateway; // CONNECTED
	public String dns1; // CONNECTED
	public String dns2; // CONNECTED
	public String result; // FAIL and using old Android version
	public String failCause; // DROP or FAIL
	public String extraInfo;

	public PdpEvent(long time, PdpEventType type, PdpState previousState,
			PdpEvent lastEvent) {
		super(time);
		this.type = type;
		this.previousState = previousState;

		// With a null lastEvent every detail field stays null, and fill then writes each of them
		// as a key with an empty value, such as "APN=".
		if (lastEvent != null) {
			apn = lastEvent.apn;
			legacyCause = lastEvent.legacyCause;
			cause = lastEvent.cause;
			proxy = lastEvent.proxy;
			port = lastEvent.port;
			ipAddress = lastEvent.ipAddress;
			gateway = lastEvent.gateway;
			dns1 = lastEvent.dns1;
			dns2 = lastEvent.dns2;
			result = lastEvent.result;
			failCause = lastEvent.failCause;
			extraInfo = lastEvent.extraInfo;
		}

		// Takes the screen state (user activity) at construction time; later changes do not affect
		// this event.
		setEnabled(NxCore.connected);
	}

	@Override
	public final void fill(CacheEntry entry) {
		// extras stays null when type is null, so only the two technology fields are added.
		ArrayList<String> extras = null;

		String downlinkTech = null, uplinkTech = null;

		if (entry.network != null) {
			if (entry.network.dataTechnologyDownlink != null) {
				downlinkTech = entry.network.dataTechnologyDownlink.toString();
			}
			if (entry.network.dataTechnologyUplink != null) {
				uplinkTech = entry.network.dataTechnologyUplink.toString();
			}
		}

		// addField receives null when the entry has no network info or that direction's technology
		// is missing.
		addField("DOWNLINK_DATA_TECH", downlinkTech);
		addField("UPLINK_DATA_TECH", uplinkTech);

		if (type != null) {
			extras = new ArrayList<String>();
			switch (type) {
			case Connecting: {
				// Connecting emits PREVIOUS, APN, PROXY, PORT and CAUSE in that order; a null
				// value still produces the key with nothing after '='.
				if (previousState != null) {
					extras.add("PREVIOUS="
							+ previousState.toString().replace(";",
									separator));
				} else {
					extras.add("PREVIOUS=");
				}

				if (apn != null) {
					extras.add("APN="
							+ apn.toString().replace(";", separator));
				} else {
					extras.add("APN=");
				}

				if (proxy != null) {
					extras.add("PROXY="
							+ proxy.toString().replace(";", separator));
				} else {
					extras.add("PROXY=");
				}

				if (port != null) {
					extras.add("PORT="
							+ port.toString().replace(";", separator));
				} else {
					extras.add("PORT=");
				}

				if (cause != null) {
					extras.add("CAUSE="
							+ cause.toString().replace(";", separator));
				} else {
					extras.add("CAUSE=");
				}

				break;
			}
			// Connected emits PREVIOUS, IPADDRESS, GATEWAY, DNS1, DNS2 and CAUSE, with the same
			// empty-value rule for nulls.
			case Connected: {
				if (previousState != null) {
					extras.add("PREVIOUS="
							+ previousState.toString().replace(";",
									separator));
				} else {
					extras.add("PREVIOUS=");
				}

				if (ipAddress != null) {
					extras.add("IPADDRESS="
							+ ipAddress.toString().replace(";", separator));
				} else {
					extras.add("IPADDRESS=");
				}

				if (gateway != null) {
					extras.add("GATEWAY="
							+ gateway.toString().replace(";", separator));
				} else {
					extras.add("GATEWAY=");
				}

				if (dns1 != null) {
					extras.add("DNS1="
							+ dns1.toString().replace(";", separator));
				} else {
					extras.add("DNS1=");
				}

				if (dns2 != null) {
					extras.add("DNS2="
							+ dns2.toString().replace(";", separator));
				} else {
					extras.add("DNS2=");
				}

				if (cause != null) {
					extras.add("CAUSE="
							+ cause.toString().replace(";", separator));
				} else {
					extras.add("CAUSE=");
				}

				break;
			}
			case Drop: {
				if (previousState != null) {
					extras.add("PREVIOUS="
							+ previousState.toString().replace(";",
									separator));
				} else {
					extras.add("PREVIOUS=");
				}

				if (cause != null) {
					extras.add("CAUSE="
							+ cause.toString().replace(";", separator));
				} else {
					extras.add("CAUSE=");
				}

				// Unlike the other keys, FAIL_CAUSE is left out entirely when it is null rather
				// than written empty.
				if (failCause != null) {
					extras.add("FAIL_CAUSE="
							+ failCause.toString()
									.replace(";", separator));
				}

				// Mobile data enablement is read when fill runs, not when the event was
				// constructed, so it reflects the setting at the time of filling.
				extras.add("DATA_ENABLED="
						+ (NxCore.getInstance()
								.utilities.networkController
								.getMobileDataEnabled().booleanValue() ? "true"
								: "false"));

				break;
			}
			case Fail: {
				if (previousState != null) {
					extras.add("PREVIOUS="
							+ previousState.toString().replace(";",
									separator));
				} else {
					extras.add("PREVIOUS=");
				}

				// There are three API bands. Below 14, RESULT is taken from result. From 14 to 20,
				// CAUSE is taken from legacyCause. From 21 on, CAUSE is taken from cause. For
				// example, API 19 reports legacyCause.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Android 4.0 and later
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						// Before Android 5.0
						if (legacyCause != null) {
							extras.add("CAUSE="
									+ legacyCause.toString().replace(";",
											separator));
						} else {
							extras.add("CAUSE=");
						}
					} else {
						if (cause != null) {
							extras.add("CAUSE="
									+ cause.toString().replace(";",
											separator));
						} else {
							extras.add("CAUSE=");
						}
					}
				} else {
					// Before Android 4.0
					if (result != null) {
						extras.add("RESULT="
								+ result.toString().replace(";", separator));
					} else {
						extras.add("RESULT=");
					}
				}

				if (failCause != null) {
					extras.add("FAIL_CAUSE="
							+ failCause.toString().replace(";", separator));
				}

				extras.add("DATA_ENABLED="
						+ (NxCore.getInstance()
								.utilities.networkController
								.getMobileDataEnabled().booleanValue() ? "true"
								: "false"));

				break;
			}
			}
		}

		// Flags are added in list order; WaitingStatus has no case above, so it gets an empty list
		// and only the technology fields.
		if (extras != null) {
			for (String extra : extras) {
				addFlag(extra);
			}
		}
	}

	public final String toLogLine() {
		StringBuilder result = new StringBuilder(
				this.dateFormat.format(new Date(timestamp)));
		switch (type) {
		case Connecting: {
			result.append(StringUtils.format(" - PDP CONNECTING <%s>",
					getSummary()));
			break;
		}
		case Connected: {
			result.append(StringUtils.format(" - PDP CONNECTED <%s>",
					getSummary()));
			break;
		}
		case WaitingStatus: {
			// WaitingStatus logs only the previous state's display text, for example
			// "Disconnecting bad DNS", instead of the summary used by the other types.
			result.append(StringUtils.format(" - PDP WAITING STATUS <Previous: %s>",
					previousState.toString()));
			break;
		}
		case Drop: {
			result.append(StringUtils.format(" - PDP DROP <%s>",
					getSummary()));

			break;
		}
		case Fail: {
			result.append(StringUtils.format(" - PDP FAIL <%s>",
					getSummary()));
			break;
		}
		// All five PdpEventType constants have a case, so this branch runs only if new constants
		// are added without a case here.
		default: {
			result.append("Unknown PdpEventInfo");
			break;
		}
		}
		return result.toString();
	}

	@Override
	public final String toString() {
		String result = null;
		switch (type) {
		case Connecting:
			result = "PDP CONNECTING";
			break;
		case WaitingStatus:
			result = "PDP WAITING_STATUS";
			break;
		case Connected:
			result = "PDP CONNECTED";
			break;
		case Drop:
			result = "PDP DROP";
			break;
		case Fail:
			result = "PDP FAIL";
			break;
		default:
			// All five constants are mapped, so this throws only for a constant added later
			// without a case.
			throw new RuntimeException("Unknown PDP event:" + type.name());
		}

		return result;
	}
}
