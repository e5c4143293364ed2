/*
 * Turns radio log lines into PDP connection events and preferred-network-type change events. The
 * inner LogReader is registered with the logcat monitor and receives each line. Network-type
 * requests are always parsed there. PDP lines go either to a ConnectionTracker chosen by platform
 * version or, when there is none, to a marker-based state machine that builds one pending event in
 * current. storeIfComplete moves that event into entries once its required fields are present. The
 * getters hand over the filled lists under the lock on this instance, which the reader also takes
 * when appending.
 */
package ch.dorlevan.nxdroid.core.service.radiolog;

import android.os.Build;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.PdpEvent;
import ch.dorlevan.nxdroid.core.event.PdpEventType;
import ch.dorlevan.nxdroid.core.event.PdpState;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.service.monitor.LogLineParser;
import ch.dorlevan.nxdroid.core.service.monitor.LogSource;
import ch.dorlevan.nxdroid.core.service.monitor.ConnectionTracker;
import ch.dorlevan.nxdroid.core.service.tracking.parsers.ApnContextLogParser;
import ch.dorlevan.nxdroid.core.service.tracking.parsers.DataStateLogParser;
import ch.dorlevan.util.StringUtils;

import java.util.LinkedList;

public final class PdpLogParser extends LogSource {

	NxCore core = NxCore.getInstance();

	/**
	 * Completed PDP events from the built-in parsing path; getEntries hands the whole list over
	 * and replaces it, under the lock on this instance that the reader thread also takes.
	 */
	LinkedList entries = new LinkedList();
	/**
	 * Preferred-network-type events, filled on every platform path and handed over by
	 * getNetworkTypeChanges in the same way.
	 */
	LinkedList networkTypeChanges = new LinkedList();

	/**
	 * When set, it receives every log line and supplies the PDP events; when null, the
	 * marker-based parsing in LogReader is used instead.
	 */
	ConnectionTracker parser;

	String[] markers;
	/**
	 * Event being assembled from consecutive lines; it stays here until storeIfComplete accepts it
	 * or a later event line replaces it.
	 */
	PdpEvent current;
	private LogReader listener;

	public PdpLogParser() {
		// Platform-specific tracker; below API 14 the log lines are parsed here directly
		parser = new ConnectionTracker();
		// The two branches give the tracker different line parsers depending on the platform
		// range; older platforms fall through to null.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			parser.setParser(new ApnContextLogParser());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			parser.setParser(new DataStateLogParser());
		} else {
			parser = null;
		}

		// The position of each marker selects the branch that handles it in onLine
		markers = new String[] { " msg.what=EVENT_", " msg.obj=", "Connecting to carrier:", " interface=", " DataConnection setup result='", " cause=" };
		current = null;
		listener = new LogReader();

		// Without the logcat monitor the reader is never registered, so no lines arrive and both
		// getters keep returning null.
		if (core.runtime.logcatMonitor != null) {
			core.runtime.logcatMonitor.addListener(this.listener);
			core.config.logger.log("Start parsing system log PDPs");
		} else {
			core.config.logger.log("Error: Logcat radio thread is not started");
		}
	}

	@Override
	public final synchronized LinkedList getEntries() {
		if (parser != null) {
			return parser.drainEvents();
		} else if (entries.size() > 0) {
			LinkedList result = entries;
			entries = new LinkedList();
			return result;
		}
		return null;
	}

	@Override
	public final synchronized LinkedList getNetworkTypeChanges() {
		if (networkTypeChanges.size() > 0) {
			LinkedList result = networkTypeChanges;
			networkTypeChanges = new LinkedList();
			return result;
		}
		return null;
	}

	final class LogReader extends LogLineParser {
		@Override
		public final void onLine(String logLine) {
			// Network-type requests are handled before the PDP logic, whichever path parses the
			// PDP lines.
			if (logLine.indexOf("> REQUEST_SET_PREFERRED_NETWORK_TYPE : ") >= 0) {
				core.config.logger.log(logLine);

				ExtendedSystemEvent e = new ExtendedSystemEvent(parseTimestamp(logLine), ExtendedSystemEvent.SystemEventType.SetPreferredNetworkType);
				if (!e.discarded) {
					// 39 is the length of the marker, so parsing starts at the value; for example
					// '... : 9 foo' yields the token 9 and the text 'LTE and GSM/WCDMA', while
					// values without a case stay 'Unknown'.
					int startIndex = logLine.indexOf("> REQUEST_SET_PREFERRED_NETWORK_TYPE : ") + 39;

					int network = Integer.parseInt(logLine.substring(startIndex).split(" ")[0]);
					String netWorkType = "Unknown";
					switch (network) {
					case 0:
						netWorkType = "WCDMA preferred";
						break;
					case 1:
						netWorkType = "GSM only";
						break;
					case 2:
						netWorkType = "WCDMA only";
						break;
					case 3:
						netWorkType = "GSM auto (PRL)";
						break;
					case 4:
						netWorkType = "CDMA auto (PRL)";
						break;
					case 5:
						netWorkType = "CDMA only";
						break;
					case 6:
						netWorkType = "EvDo only";
						break;
					case 7:
						netWorkType = "GSM/CDMA auto (PRL)";
						break;
					case 8:
						netWorkType = "LTE and CDMA and EvDo";
						break;
					case 9:
						netWorkType = "LTE and GSM/WCDMA";
						break;
					case 10:
						netWorkType = "LTE and CDMA and EvDo and GSM/WCDMA";
						break;
					case 11:
						netWorkType = "LTE Only";
						break;
					case 12:
						netWorkType = "LTE/WCDMA";
						break;
					}
					e.addField("TYPE", netWorkType);
					core.config.logger.log(e.eventType.toString());
					// Locks the outer instance, the same monitor the getters hold, so an append
					// cannot land in a list that has already been handed over.
					synchronized (PdpLogParser.this) {
						networkTypeChanges.add(e);
					}
				}
			}

			if (parser != null) {
				parser.onLogLine(logLine);
			} else {
				// Completeness is checked before the new line is read, so an event finished by one
				// line is stored when the next log line of any kind arrives.
				if (current != null) {
					if (storeIfComplete(current)) {
						current = null;
					}
				}

				if (logLine.indexOf("[GsmDataConnection-") >= 0) {

					// Only the first marker found, in array order, is handled, because every
					// branch returns; a marker at position 0 does not count as found.
					for (int markerIndex = 0; markerIndex < markers.length; markerIndex++) {
						int loc = logLine.indexOf(markers[markerIndex]);
						if (loc > 0) {
							String substring = logLine.substring(loc + markers[markerIndex].length());
							if (markerIndex == 0) {

								PdpState state = PdpState.Default;
								// The first state name found in the line wins; Default remains
								// when none appears.
								if (logLine.indexOf("DcDefaultState") > 0) {
									state = PdpState.Default;
								} else if (logLine.indexOf("DcInactiveState") > 0) {
									state = PdpState.Inactive;
								} else if (logLine.indexOf("DcActivatingState") > 0) {
									state = PdpState.Activating;
								} else if (logLine.indexOf("DcActiveState") > 0) {
									state = PdpState.Active;
								} else if (logLine.indexOf("DcDisconnectingState") > 0) {
									state = PdpState.Disconnecting;
								} else if (logLine.indexOf("DcDisconnectingBadDnsState") > 0) {
									state = PdpState.DisconnectingBadDns;
								}

								// The minus one drops the character before the space, so 'CONNECT,
								// foo' gives 'CONNECT' without its comma; with no space the token
								// ends at a comma or at the end of the text.
								int endIndex = substring.indexOf(" ") - 1;
								if (endIndex < 0) {
									endIndex = substring.indexOf(",");
									if (endIndex < 0) {
										endIndex = substring.length();
									}
								}
								String eventString = substring.substring(0, endIndex);

								// RESET and unknown events return and leave the pending event
								// untouched.
								if (eventString.equals("RESET")) {
									core.config.logger.log("Ignoring RESET EVENT: " + logLine);
									return;
								}

								if (eventString.equals("CONNECT")) {
									current = new PdpEvent(parseTimestamp(logLine), PdpEventType.Connecting, state, null);
								} else if (eventString.equals("SETUP_DATA_CONNECTION_DONE")) {
									current = new PdpEvent(parseTimestamp(logLine), PdpEventType.WaitingStatus, state, null);
								} else if (eventString.equals("GET_LAST_FAIL_DONE")) {
									// A failure report replaces only an empty slot or a setup
									// still waiting for its status; any other pending event is
									// kept.
									if ((current == null) || (current.type == PdpEventType.WaitingStatus)) {
										current = new PdpEvent(parseTimestamp(logLine), PdpEventType.Fail, state, null);
									}
								} else if (eventString.equals("DISCONNECT")) {
									current = new PdpEvent(parseTimestamp(logLine), PdpEventType.Drop, state, null);
								} else if (eventString.equals("DEACTIVATE_DONE")) {
									// A Drop already opened by DISCONNECT is kept, so the cause
									// recorded for it survives.
									if ((current == null) || (current.type != PdpEventType.Drop)) {
										current = new PdpEvent(parseTimestamp(logLine), PdpEventType.Drop, state, null);
									}
								} else {
									core.config.logger.log("Unknown event: " + eventString);
									return;
								}
							} else if (markerIndex == 1) {
								if (current != null) {
									// Only Connecting and Drop events take this text as their
									// cause, and storeIfComplete requires it for a Drop.
									if ((current.type == PdpEventType.Connecting) || (current.type == PdpEventType.Drop)) {
										current.cause = substring;
									} else {
										core.config.logger.log(StringUtils.format("State: %s, ignoring reason: %s", current.type.toString(), substring));
									}
								}
							} else if (markerIndex == 2) {
								if (current != null) {
									if (current.type == PdpEventType.Connecting) {
										// Adding the label length turns a missing label into 6,
										// below the threshold of 7, so absent fields are skipped;
										// the proxy, port, IP, gateway and DNS fields use the same
										// pattern.
										int apnIndex = substring.indexOf(" APN: '") + 7;
										if (apnIndex >= 7) {
											int apnEndIndex = substring.indexOf("'", apnIndex);
											if (apnEndIndex > 0) {
												current.apn = substring.substring(apnIndex, apnEndIndex);
											}
										}
										int proxyIndex = substring.indexOf(" proxy: '") + 9;
										if (proxyIndex >= 9) {
											int proxyEndIndex = substring.indexOf("'", proxyIndex);
											if (proxyEndIndex > 0) {
												current.proxy = substring.substring(proxyIndex, proxyEndIndex);
											}
										}

										int portIndex = substring.indexOf(" port: '") + 8;
										if (portIndex >= 8) {
											// Port, like DNS2 below, runs to the end of the text
											// rather than to a closing delimiter.
											int portEndIndex = substring.length();
											if (portEndIndex > 0) {
												current.port = substring.substring(portIndex, portEndIndex);
											}
										}
									} else {
										core.config.logger.log(StringUtils.format("State: %s, ignoring APN: %s", current.type.toString(), substring));
									}
								}
							} else if (markerIndex == 3) {
								if (current != null) {
									if (current.type == PdpEventType.WaitingStatus) {
										// The address fields are written into the waiting event
										// itself; the new Connected event then references it and
										// keeps its timestamp and previous state.
										PdpEvent waiting = current;

										int ipIndex = substring.indexOf(" ipAddress=") + 11;
										if (ipIndex >= 11) {
											int ipEndIndex = substring.indexOf(" ", ipIndex);
											if (ipEndIndex > 0) {
												current.ipAddress = substring.substring(ipIndex, ipEndIndex);
											}
										}
										int gatewayIndex = substring.indexOf(" gateway=") + 9;
										if (gatewayIndex >= 9) {
											int gatewayEndIndex = substring.indexOf(" ", gatewayIndex);
											if (gatewayEndIndex > 0) {
												current.gateway = substring.substring(gatewayIndex, gatewayEndIndex);
											}
										}

										int dns1Index = substring.indexOf(" DNS1=") + 6;
										if (dns1Index >= 6) {
											int dns1EndIndex = substring.indexOf(" ", dns1Index);
											if (dns1EndIndex > 0) {
												current.dns1 = substring.substring(dns1Index, dns1EndIndex);
											}
										}
										int dns2Index = substring.indexOf(" DNS2=") + 6;
										if (dns2Index >= 6) {
											int dns2EndIndex = substring.length();
											if (dns2EndIndex > 0) {
												current.dns2 = substring.substring(dns2Index, dns2EndIndex);
											}
										}

										current = new PdpEvent(waiting.timestamp, PdpEventType.Connected, waiting.previousState, waiting);

									} else {
										core.config.logger.log(StringUtils.format("State: %s, ignoring IpAddress: %s", current.type.toString(), substring));
									}
								}
							} else if (markerIndex == 4) {
								int endIndex = substring.indexOf("'");
								if (endIndex < 0) {
									endIndex = substring.length();
								}

								String result = substring.substring(0, endIndex);
								if (current != null) {
									// A result while still waiting means setup ended without an
									// address line, so the waiting event becomes the base of a
									// Fail event.
									if (current.type == PdpEventType.WaitingStatus) {
										PdpEvent waiting = current;
										waiting.result = result;
										current = new PdpEvent(waiting.timestamp, PdpEventType.Fail, waiting.previousState, waiting);
									} else if (current.type == PdpEventType.Connected) {
										current.result = result;
									} else {
										core.config.logger.log(StringUtils.format("State: %s, ignoring Result: %s", current.type.toString(), substring));
									}
								}
							} else if (markerIndex == 5) {
								if (current != null) {
									// A cause while waiting first turns the event into a Fail, so
									// the check below also records the cause on that Fail, which
									// completes it.
									if (current.type == PdpEventType.WaitingStatus) {
										PdpEvent waiting = current;
										waiting.legacyCause = substring;
										current = new PdpEvent(waiting.timestamp, PdpEventType.Fail, waiting.previousState, waiting);
									}

									if ((current.type == PdpEventType.Connected) || (current.type == PdpEventType.Fail)) {
										current.legacyCause = substring;
									} else {
										core.config.logger.log(StringUtils.format("State: %s, ignoring Cause: %s", current.type.toString(), substring));
										return;
									}
								}
							}
							return;
						}
					}
				}
			}
		}

		/**
		 * Returns true when the event was stored or is discarded, which tells onLine to clear it;
		 * false keeps it pending until the missing field arrives. Drops from the Default state
		 * with cause apnSwitched or <no-reason> are never stored and stay pending until another
		 * event replaces them.
		 */
		private synchronized boolean storeIfComplete(PdpEvent pending) {
			if (!pending.discarded) {
				if ((pending.type == PdpEventType.Connecting) && (pending.apn == null)) {
					return false;
				}

				if ((pending.type == PdpEventType.WaitingStatus)) {
					return false;
				}

				if ((pending.type == PdpEventType.Connected) && (pending.legacyCause == null)) {
					return false;
				}

				if ((pending.type == PdpEventType.Fail) && (pending.legacyCause == null)) {
					return false;
				}

				if ((pending.type == PdpEventType.Drop)) {
					if (pending.cause == null) {
						return false;
					}
					if ((pending.previousState == PdpState.Default) && (pending.cause.equals("apnSwitched"))) {
						return false;
					}
					if ((pending.previousState == PdpState.Default) && (pending.cause.equals("<no-reason>"))) {
						return false;
					}
				}

				core.config.logger.log(pending.toLogLine());
				synchronized (PdpLogParser.this) {
					entries.add(pending);
				}
			}

			return true;
		}
	}
}
