/*
 * Reads connection details from ApnContext-tagged logs. State and disconnect lines must carry
 * "[ApnContext" and contain "default" in any letter case. A "Connecting to carrier: '" line
 * supplies the APN, proxy and port, and an "onSetupConnectionCompleted received" line supplies the
 * address, gateway and both DNS servers. The detail extractors locate a start marker and an end
 * marker with indexOf, and return an empty string when the start marker is missing or the end
 * marker precedes it.
 */
package ch.dorlevan.nxdroid.core.service.tracking.parsers;

import ch.dorlevan.nxdroid.core.event.PdpState;
import ch.dorlevan.nxdroid.core.service.monitor.LogParser;

public final class ApnContextLogParser extends LogParser {

	@Override
	public boolean isStateLine(String logLine){
		return logLine.indexOf("[ApnContext")>=0
				&& logLine.toLowerCase().indexOf("default")>=0
				&& logLine.indexOf("setState: ")>=0;
	}
	
	@Override
	public PdpState parseState(String logLine){
		int length = logLine.length();
		int indexBeginState = logLine.indexOf("setState: ");
		// 10 is the length of "setState: ". The state text ends at " for type", else at the first
		// comma, else at the end of the line.
		if(indexBeginState>=0) indexBeginState += 10;
		int indexEndState = logLine.indexOf(" for type");
		if(indexEndState <0) {
			indexEndState = logLine.indexOf(",");
			if(indexEndState<0) indexEndState = length;
		}
		String strState = logLine.substring(indexBeginState,indexEndState).toLowerCase();

		// Matching is case-insensitive after lowercasing, e.g. "setState: CONNECTED for type"
		// gives Connected. Any other text gives Default, which ConnectionTracker ignores.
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
		// indexStart is 7 when " dnses=[" is absent (-1 + 8), so the >= 8 test confirms that the
		// marker was found.
		if(indexStart>=8 && indexEnd>=0 && indexStart<=indexEnd){
			String dnsLine = logLine.substring(indexStart,indexEnd);
			// Entries are split on commas without trimming: for " dnses=[a, b] gateways=" dns1 is
			// "a" and dns2 is " b". A single entry leaves dns2 empty.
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
		// The end is the first "]}" anywhere in the line. If one occurs before " gateways=[", the
		// bounds are out of order and the result is empty.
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
		return logLine.indexOf("Connecting to carrier: '")>=0;
	}

	@Override
	public String parsePort(String logLine){
		// 8 is the length of " port: '". The value runs to the closing quote, else to the end of the line.
		int indexBeginPort = logLine.indexOf(" port: '")+8;
		int indexEndPort = logLine.indexOf("'", indexBeginPort);
		if(indexEndPort<0) indexEndPort = logLine.length();
		String port = "";
		if(indexBeginPort>=8 && indexEndPort>=0 && indexBeginPort<=indexEndPort) {
			port = logLine.substring(indexBeginPort,indexEndPort);
		}
		return port;
	}

	@Override
	public boolean isProxyLine(String logLine){
		return logLine.indexOf("Connecting to carrier: '")>=0;
	}

	@Override
	public String parseProxy(String logLine){
		// 9 is the length of " proxy: '". The proxy text ends where "' port:" begins.
		int indexBeginProxy = logLine.indexOf(" proxy: '")+9;
		int indexEndProxy = logLine.indexOf("' port:");
		String proxy = "";
		if(indexBeginProxy>=9 && indexEndProxy>=0 && indexBeginProxy<=indexEndProxy){
			proxy = logLine.substring(indexBeginProxy,indexEndProxy);
		}
		return proxy;
	}

	@Override
	public String parseApn(String logLine){
		int indexBeginApn = logLine.indexOf("APN: '")+6;
		int indexEndApn = logLine.indexOf("' proxy:");
		String apn = "";
		if(indexBeginApn>=6 && indexEndApn>=0 && indexBeginApn<=indexEndApn){
			apn = logLine.substring(indexBeginApn,indexEndApn);
		}
		return apn;
	}

	@Override
	public boolean isApnLine(String logLine){
		return logLine.indexOf("Connecting to carrier: '")>=0;
	}

	@Override
	public String parseReason(String logLine){
		// 14 is the length of "set reason as ". The reason ends at the first comma of the whole
		// line, so a comma earlier than the marker gives an empty reason.
		int indexStart = logLine.indexOf("set reason as ")+14;
		int indexEnd = logLine.indexOf(",");
		String reason = "";
		if(indexStart>=14 && indexEnd>=0 && indexStart<=indexEnd){
			reason = logLine.substring(indexStart,indexEnd);
		}
		return reason;
	}

	@Override
	public boolean isDisconnectLine(String logLine){
		return logLine.indexOf("[ApnContext")>=0
		&& logLine.toLowerCase().indexOf("default")>=0
		&& logLine.indexOf("set reason as ")>=0;
	}
}
