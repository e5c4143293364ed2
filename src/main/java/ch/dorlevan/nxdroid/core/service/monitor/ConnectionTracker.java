/*
 * Turns a stream of log lines into PDP connection events. onLogLine uses the LogParser given to
 * setParser in two ways. Detail lines copy values such as the disconnect cause, APN, proxy, port,
 * IP address, gateway and DNS servers into a pending record. A state line is compared with the
 * tracked state to decide whether to record a Fail, Connecting, Connected or Drop event.
 * recordEvent hands the pending record to the new event, queues the event and starts a fresh
 * pending record, and drainEvents passes the queued events to the caller in one batch.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.PdpEvent;
import ch.dorlevan.nxdroid.core.event.PdpEventType;
import ch.dorlevan.nxdroid.core.event.PdpState;

import java.util.LinkedList;

public final class ConnectionTracker {

	/**
	 * Supplies both the line tests and the field extraction. It must be set through setParser
	 * before the first onLogLine call, which dereferences it unconditionally.
	 */
	private LogParser parser;

	private NxCore core = NxCore.getInstance();
	/**
	 * Starts at Idle. A Default parse returns before any assignment, so this is only ever replaced
	 * by a recognised state.
	 */
	private PdpState state = PdpState.Idle;
	private LinkedList<PdpEvent> events = new LinkedList<PdpEvent>();
	/**
	 * Pending record that collects connection details from non-state lines until the next recorded
	 * event takes it. Its timestamp is wall-clock time, not a log timestamp.
	 */
	private PdpEvent lastRecord = new PdpEvent(System.currentTimeMillis(),null,null, null);

	/**
	 * Builds the event from the log timestamp, the event type and the state being left, and passes
	 * the pending record, which holds the details collected so far, as the last argument. The
	 * event is then logged and queued, and the pending record is replaced by an empty one, so
	 * details seen after this point belong to the next event.
	 */
	private void recordEvent(final long timestamp, final PdpEventType aEventType, final PdpState originalState){
		PdpEvent record;
		if(lastRecord != null)
			record = new PdpEvent(timestamp, aEventType, originalState, lastRecord);
		else record = new PdpEvent(timestamp, aEventType, originalState, null);
		NxCore.getInstance().config.logger.log("Legacy   : "+record.toLogLine());
		events.add(record);
		lastRecord = new PdpEvent(System.currentTimeMillis(),null,null, null);
	}

	/**
	 * Returns null, not an empty list, when nothing was recorded. Otherwise it hands the whole
	 * list to the caller and starts a new one, so each event is returned by exactly one call.
	 */
	public LinkedList<PdpEvent> drainEvents(){
		LinkedList<PdpEvent> result = null;
		if(events.size()>0){
			result = events;
			events = new LinkedList<PdpEvent>();
		}
		return result;
	}

	public void setParser(LogParser parser){
		this.parser = parser;
	}

	/**
	 * The detail checks are separate ifs because one line can match several of them: an
	 * onSetupConnectionCompleted line fills the address, gateway and both DNS fields, and a
	 * carrier line fills the APN, proxy and port. The disconnect check runs before the state
	 * check, so a line that is both (a cleanUpConnection line with a reason, in
	 * DataStateLogParser) stores its cause before the transition records the event.
	 */
	public void onLogLine(String logLine){
		if(parser.isDisconnectLine(logLine)){
			String reason = parser.parseReason(logLine);
			// Reasons for deliberate shutdowns get a marker, e.g. dataDisabled becomes
			// NormalDeactivation(dataDisabled); any other reason is stored as parsed, including an
			// empty one.
			if(reason.equals("dataDisabled") || reason.equals("radioTurnedOff")){
				reason = "NormalDeactivation("+reason+")";
			}
			lastRecord.cause = reason;
			String message = "Found a disconnect reason: "+lastRecord.cause;
		}
		if(parser.isApnLine(logLine)){
			lastRecord.apn = parser.parseApn(logLine);
			String message = "Found an APN:"+lastRecord.apn;
		}
		if(parser.isProxyLine(logLine)){
			lastRecord.proxy = parser.parseProxy(logLine);
			String message = "Found a IP of proxy:"+lastRecord.proxy;
		}
		if(parser.isProxyPortLine(logLine)){
			lastRecord.port = parser.parsePort(logLine);
			String message = "Found a port of proxy:"+lastRecord.port;
		}
		if(parser.isAddressLine(logLine)){
			lastRecord.ipAddress = parser.parseAddress(logLine);
			String message = "Found a PDP IP Address:"+lastRecord.ipAddress;
		}
		if(parser.isGatewayLine(logLine)){
			lastRecord.gateway = parser.parseGateway(logLine);
			String message = "Found a Gateway:"+lastRecord.gateway;
		}
		if(parser.isDns1Line(logLine)){
			lastRecord.dns1 = parser.parseDns1(logLine);
			String message = "Found a dns1:"+lastRecord.dns1;
		}
		if(parser.isDns2Line(logLine)){
			lastRecord.dns2 = parser.parseDns2(logLine);
			String message = "Found a dns2:"+lastRecord.dns2;
		}
		if(parser.isStateLine(logLine)){
			//Parse values
			PdpState pdpstate = parser.parseState(logLine);
			// An unknown state line (Default) leaves the tracked state and the pending record as
			// they are.
			if (pdpstate == PdpState.Default) {
				return;
			}
			// Parsed only for state lines. LogParser.parseTimestamp yields 0 when the line has no
			// readable stamp, and that 0 then becomes the event time.
			long timestamp = parser.parseTimestamp(logLine);

			if (lastRecord == null) {
				//No pending record: start a new one at this timestamp
				lastRecord = new PdpEvent(timestamp, null, null, null);
			}
			String message = "PDP status (current - new): "+state+" - "+pdpstate;

			//Handle the state difference
			if(state == PdpState.Idle) {
				// From Idle every change is recorded: Failed as Fail, any setup state as
				// Connecting, Connected as Connected and Disconnecting as Drop. Idle to Idle
				// records nothing.
				if(pdpstate == PdpState.Idle) {
					//IDLE->Normal Idle
				} else if (pdpstate == PdpState.Failed) {
					//IDLE->Failed
					recordEvent(timestamp, PdpEventType.Fail,state);
				} else if (pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying) {
					//IDLE->Xxxxx
					recordEvent(timestamp, PdpEventType.Connecting,state);
				} else if (pdpstate == PdpState.Connected) {
					//IDLE->connected
					recordEvent(timestamp, PdpEventType.Connected,state);
				} else if (pdpstate == PdpState.Disconnecting) {
					//IDLE->disconnecting
					recordEvent(timestamp, PdpEventType.Drop,state);
				}
				// Assigned only after recordEvent, so the event receives the state being left;
				// e.g. Idle to Connected records Connected with Idle as its original state.
				state = pdpstate;
			} else
			if(state == PdpState.Failed) {
				// Leaving Failed records only progress (Connecting or Connected). A move to Idle,
				// Failed or Disconnecting is not reported again.
				if(pdpstate == PdpState.Idle) {
					//Failed->Normal Idle ----------------------------------
				} else if (pdpstate == PdpState.Failed) {
					//Failed->Failed ---------------------------------------
				} else if (pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying) {
					//Failed->Xxxxx ----------------------------------------
					recordEvent(timestamp,PdpEventType.Connecting,state);
				} else if (pdpstate == PdpState.Connected) {
					//Failed->connected ------------------------------------
					recordEvent(timestamp,PdpEventType.Connected,state);
				} else if (pdpstate == PdpState.Disconnecting) {
					//Failed->disconnecting
				}
				state = pdpstate;
			} else
			if(state == PdpState.Initing) {
				// Initing uses the same table as Connecting, Scanning and Retrying below. A fall
				// back to Idle, Failed or Disconnecting is a Fail, any setup state (even the same
				// one) records another Connecting, and Connected records Connected.
				if(pdpstate == PdpState.Idle) {
					//Initing->Idle ---------------------------------------
					recordEvent(timestamp, PdpEventType.Fail,state);
				} else if (pdpstate == PdpState.Failed) {
					//Initing->Failed -------------------------------------
					recordEvent(timestamp, PdpEventType.Fail,state);
				} else if (pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying) {
					//Initing->Xxxxx --------------------------------------
					recordEvent(timestamp,PdpEventType.Connecting,state);
				} else if (pdpstate == PdpState.Connected) {
					//Initing->Connected ----------------------------------
					recordEvent(timestamp,PdpEventType.Connected,state);
				} else if (pdpstate == PdpState.Disconnecting) {
					//Initing->Disconnecting
					recordEvent(timestamp,PdpEventType.Fail,state);
				}
				state = pdpstate;
			} else
			if(state == PdpState.Connecting) {
				if(pdpstate == PdpState.Idle){
					//connecting->idle
					recordEvent(timestamp, PdpEventType.Fail,state);
				}else if(pdpstate == PdpState.Failed){
					//connecting->Failed
					recordEvent(timestamp, PdpEventType.Fail,state);
				}else if(pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying) {
					//connecting->Xxxxxx-------------------------
					recordEvent(timestamp, PdpEventType.Connecting,state);
				}else if(pdpstate == PdpState.Connected){
					//connecting->Connected-----------------------
					recordEvent(timestamp, PdpEventType.Connected,state);
				}else if(pdpstate == PdpState.Disconnecting){
					//connecting->Disconnecting
					recordEvent(timestamp, PdpEventType.Fail,state);
				}
				state = pdpstate;
			} else
			if(state==PdpState.Scanning){
				if(pdpstate == PdpState.Idle){
					//scanning->idle
					recordEvent(timestamp, PdpEventType.Fail,state);
				}else if(pdpstate == PdpState.Failed){
					//scanning->Failed
					recordEvent(timestamp, PdpEventType.Fail,state);
				}else if(pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying) {
					//scanning->Xxxxxx-------------------------
					recordEvent(timestamp, PdpEventType.Connecting,state);
				}else if(pdpstate == PdpState.Connected){
					//scanning->Connected-----------------------
					recordEvent(timestamp, PdpEventType.Connected,state);
				}else if(pdpstate == PdpState.Disconnecting){
					//scanning->Disconnecting
					recordEvent(timestamp, PdpEventType.Fail,state);
				}
				state = pdpstate;
			} else
			if(state==PdpState.Retrying){
				if(pdpstate == PdpState.Idle){
					//Retrying->idle
					recordEvent(timestamp, PdpEventType.Fail,state);
				}else if(pdpstate == PdpState.Failed){
					//Retrying->Failed
					recordEvent(timestamp, PdpEventType.Fail,state);
				}else if(pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying){
					//Retrying->Xxxxxx-------------------------
					recordEvent(timestamp, PdpEventType.Connecting,state);
				}else if(pdpstate == PdpState.Connected){
					//Retrying->Connected-----------------------
					recordEvent(timestamp, PdpEventType.Connected,state);
				}else if(pdpstate == PdpState.Disconnecting){
					//Retrying->Disconnecting
					recordEvent(timestamp, PdpEventType.Fail,state);
				}
				state = pdpstate;
			} else
			if(state==PdpState.Connected){
				// Once Connected, a move to Idle, Failed or Disconnecting is a Drop and a new
				// setup state is Connecting. A repeated Connected line adds no event.
				if(pdpstate == PdpState.Idle){
					//Connected->Idle
					recordEvent(timestamp, PdpEventType.Drop,state);
				}else if(pdpstate == PdpState.Failed){
					//Connected-Failed
					recordEvent(timestamp, PdpEventType.Drop,state);
				}else if(pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying){
					//Connected-Xxxxx
					recordEvent(timestamp, PdpEventType.Connecting,state);
				}else if(pdpstate == PdpState.Connected){
					//Connected->Connected: nothing to record
				}else if(pdpstate == PdpState.Disconnecting){
					//Connected-Disconnecting
					recordEvent(timestamp, PdpEventType.Drop,state);
				}
				state = pdpstate;
			} else
			if(state==PdpState.Disconnecting){
				// Moving to Idle, Failed or Disconnecting records nothing, because the move into
				// Disconnecting is where the Drop or Fail was recorded. Setup states and Connected
				// are still recorded.
				if(pdpstate == PdpState.Idle){
					//Disconnecting->Idle
				}else if(pdpstate == PdpState.Failed){
					//Disconnecting->Failed------------------------------------------
				}else if(pdpstate == PdpState.Initing
				|| pdpstate == PdpState.Connecting
				|| pdpstate == PdpState.Scanning
				|| pdpstate == PdpState.Retrying){
					//Disconnecting->Xxxxx---------------------------------------------
					recordEvent(timestamp, PdpEventType.Connecting,state);
				}else if(pdpstate == PdpState.Connected){
					//Disconnecting->Connected
					recordEvent(timestamp, PdpEventType.Connected,state);
				}else if(pdpstate == PdpState.Disconnecting){
					//Disconnecting->Disconnecting
				}
				//Reset the pending record
				lastRecord = new PdpEvent(System.currentTimeMillis(),null,null, null);
				// The reset runs for every state line seen while Disconnecting. Details collected
				// since the last event are therefore discarded unless this transition records an
				// event that takes them.
				state = pdpstate;
			}
		}
	}
}
