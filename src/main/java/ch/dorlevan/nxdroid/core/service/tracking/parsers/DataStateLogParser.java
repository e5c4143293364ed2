/*
 * Reads connection details from a second log format, in which the state comes from an "mState="
 * field on cleanUpConnection, initConnection and onDataStateChanged lines. An "onConnect:
 * carrier='" line supplies the APN, proxy and port. An "onSetupConnectionCompleted received" line
 * supplies the address, gateway and DNS servers, and a cleanUpConnection line with " reason="
 * supplies the disconnect cause. The extractors return an empty string when the start marker is
 * missing or the end marker precedes it.
 */
package ch.dorlevan.nxdroid.core.service.tracking.parsers;

import ch.dorlevan.nxdroid.core.event.PdpState;
import ch.dorlevan.nxdroid.core.service.monitor.LogParser;

public final class DataStateLogParser extends LogParser {

	@Override
	public boolean isStateLine(String logLine){
		// A cleanUpConnection line can also be a disconnect line, so one line may both set the
		// cause and drive a transition.
		return logLine.indexOf("cleanUpConnection: X")>=0
		|| logLine.indexOf("initConnection:")>=0
		|| (logLine.indexOf("onDataStateChanged: dcsList=[DataCallResponse:")>=0
		&& logLine.indexOf("mState")>=0);
	}
	
	@Override
	public PdpState parseState(String logLine){
		int indexBeginState;
		int indexEndState;
		int length = logLine.length();
		// For onDataStateChanged lines the state text is taken after "mState=" (7 characters).
		if (logLine.indexOf("onDataStateChanged: dcsList=[DataCallResponse:")>=0) {
			indexBeginState = logLine.indexOf("mState=");
			if(indexBeginState>=0) indexBeginState += 7;
			// The state text ends at " mWaitingApns=", else at " mWaitingDataProfiles=", else at
			// the end of the line; e.g. "mState=CONNECTED mWaitingApns=[]" gives "connected".
			indexEndState = logLine.indexOf(" mWaitingApns=");
			if(indexEndState<0) indexEndState = logLine.indexOf(" mWaitingDataProfiles=");
			if(indexEndState<0) indexEndState = length;
		} else {
			indexBeginState = logLine.indexOf("mState=");
			if(indexBeginState>=0) indexBeginState += 7;
			indexEndState = logLine.indexOf(" mWaitingApns=");
			if(indexEndState<0) indexEndState = logLine.indexOf(" mWaitingDataProfiles=");
			if(indexEndState<0) indexEndState = length;
		}

		String strState = logLine.substring(indexBeginState,indexEndState).toLowerCase();

		// Unrecognised text maps to Default, which ConnectionTracker skips without changing its
		// state.
		return
		strState.equals("idle")?PdpState.Idle:
		strState.equals("failed")?PdpState.Failed:
		strState.equals("initing")?PdpState.Initing:
		strState.equals("connecting")?PdpState.Connecting:
		strState.equals("scanning")?PdpState.Scanning:
		strState.equals("retrying")?PdpState.Retrying:
		strState.equals("connected")?PdpState.Connected:
		strState.equals("disconnecting")?PdpState.Disconnecting:
		PdpState.Default;
	}

	@Override
	public boolean isDns2Line(String logLine){
		return (logLine.indexOf("onSetupConnectionCompleted received")>=0);
	}
	
	@Override
	public String parseDns2(String logLine){
		int indexStart = logLine.indexOf(" dnses=[")+8;
		int indexEnd = logLine.indexOf("] gateways=");
		String dns2 = "";
		// The 8-character marker makes indexStart 7 when absent, so >= 8 confirms that it was
		// found. The second comma-separated entry, untrimmed, becomes dns2.
		if(indexStart>=8 && indexEnd>=0 && indexStart<=indexEnd){
			String dnsLine = logLine.substring(indexStart,indexEnd);
			String[] dns = dnsLine.split(",");
			dns2 = (dns.length > 1)?dns[1]:"";
		}
		return dns2;
	}

	@Override
	public boolean isDns1Line(String logLine){
		return logLine.indexOf("onSetupConnectionCompleted received")>=0;
	}

	@Override
	public String parseDns1(String logLine){
		int indexStart = logLine.indexOf(" dnses=[")+8;
		int indexEnd = logLine.indexOf("] gateways=");
		String dns1 = "";
		if(indexStart>=8 && indexEnd>=0 && indexStart<=indexEnd){
			String dnsLine = logLine.substring(indexStart,indexEnd);
			String[] dns = dnsLine.split(",");
			dns1 = (dns.length > 0)?dns[0]:"";
		}
		return dns1;
	}

	@Override
	public boolean isGatewayLine(String logLine){
		return logLine.indexOf("onSetupConnectionCompleted received")>=0;
	}

	@Override
	public String parseGateway(String logLine){
		int indexBeginGw = logLine.indexOf(" gateways=[")+11;
		// Ends at the first "]}" in the line. If that comes before " gateways=[", the result is
		// empty.
		int indexEndGw = logLine.indexOf("]}");
		String gw = "";
		if(indexBeginGw>=11 && indexEndGw>=0 && indexBeginGw<=indexEndGw){
			gw = logLine.substring(indexBeginGw,indexEndGw);
		}
		return gw;
	}

	@Override
	public boolean isAddressLine(String logLine){
		return logLine.indexOf("onSetupConnectionCompleted received")>=0;
	}

	@Override
	public String parseAddress(String logLine){
		int indexBeginAddress = logLine.indexOf(" addresses=[")+12;
		int indexEndAddress = logLine.indexOf("] dnses=[");
		String address = "";
		if(indexBeginAddress>=12 && indexEndAddress>=0 && indexBeginAddress<=indexEndAddress){
			address = logLine.substring(indexBeginAddress,indexEndAddress);
		}
		return address;
	}

	@Override
	public boolean isProxyPortLine(String logLine){
		return logLine.indexOf("onConnect: carrier='")>=0;
	}

	@Override
	public String parsePort(String logLine){
		// 7 is the length of " port='". The value runs up to the line's last character, which is
		// dropped, e.g. a line ending in " port='8080'" gives 8080.
		int indexBeginPort = logLine.indexOf(" port='")+7;
		int indexEndPort = logLine.length()-1;
		String port = "";
		if(indexBeginPort>=7 && indexEndPort>=0 && indexBeginPort<=indexEndPort) {
			port = logLine.substring(indexBeginPort,indexEndPort);
		}
		return port;
	}

	@Override
	public boolean isProxyLine(String logLine){
		return logLine.indexOf("onConnect: carrier='")>=0;
	}

	@Override
	public String parseProxy(String logLine){
		// The value starts right after "' proxy=" (8 characters) and ends where "' port=" begins.
		int indexBeginProxy = logLine.indexOf("' proxy=")+8;
		int indexEndProxy = logLine.indexOf("' port=");
		String proxy = "";
		if(indexBeginProxy>=8 && indexEndProxy>=0 && indexBeginProxy<=indexEndProxy){
			proxy = logLine.substring(indexBeginProxy,indexEndProxy);
		}
		return proxy;
	}

	@Override
	public String parseApn(String logLine){
		// 5 is the length of "APN='". The value ends at "' proxy=".
		int indexBeginApn = logLine.indexOf("APN='")+5;
		int indexEndApn = logLine.indexOf("' proxy=");
		String apn = "";
		if(indexBeginApn>=5 && indexEndApn>=0 && indexBeginApn<=indexEndApn){
			apn = logLine.substring(indexBeginApn,indexEndApn);
		}
		return apn;
	}

	@Override
	public boolean isApnLine(String logLine){
		return logLine.indexOf("onConnect: carrier='")>=0;
	}

	@Override
	public String parseReason(String logLine){
		// 8 is the length of " reason=". The cause is the text up to " apnContext={", e.g. "
		// reason=dataDisabled apnContext={" gives dataDisabled, which ConnectionTracker then marks
		// as a normal deactivation.
		int indexStart = logLine.indexOf(" reason=")+8;
		int indexEnd = logLine.indexOf(" apnContext={");
		String reason = "";
		if(indexStart>=8 && indexEnd>=0 && indexStart<=indexEnd){
			reason = logLine.substring(indexStart,indexEnd);
		}
		return reason;
	}

	@Override
	public boolean isDisconnectLine(String logLine){
		// Requiring " reason=" keeps cleanUpConnection lines without a cause from overwriting a
		// collected cause with an empty string.
		return logLine.indexOf("cleanUpConnection: X")>=0
		&& logLine.indexOf(" reason=")>=0;
	}
}
