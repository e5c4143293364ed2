/*
 * Builds a coverage query for a latitude/longitude box and month window, sends it in request
 * headers to the server's passive heat map endpoint, and feeds a 200 response body to the coverage
 * reader. fetchHeatMap assembles filter, projection and group XML with auth and limit headers,
 * then calls openConnection, which sends the request and picks the normal or error stream. The
 * readers are created once in the constructor and reused by every fetch on this client. Each
 * outcome maps to a FetchStatus, with exceptions logged rather than thrown, except for a malformed
 * endpoint URL.
 */
package ch.dorlevan.nxdroid.core.heatmap.source.server;

import android.util.Base64;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.binData.CoverageLoader;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.xml.sax.InputSource;

/// <summary> fetches heat map coverage data from the server and hands it to the binary or the XML reader </summary>
public final class HeatMapClient 
{	
	private NxCore core = null;		
	
	/**
	 * Decides both the bindata request header and which reader parses the reply, so the two stay
	 * in step.
	 */
	private boolean useBinaryData = true;
	
	private CoverageXmlHandler xmlHandler;
	private CoverageLoader binaryReader;
	
	public HeatMapClient()
	{
		// The shared core is used only for its error log and logger.
		this.core = NxCore.getInstance();
		
		xmlHandler = new CoverageXmlHandler();
		binaryReader = new CoverageLoader();
	}
	
	/**
	 * Request properties must be set before getResponseCode, which sends the request; the caller
	 * owns the returned body and must close it.
	 */
	private HttpResponse openConnection(URL venueFinderUrl, Header[] headers) throws IOException
	{
		HttpURLConnection conn;
		HttpResponse resp;
		conn = (HttpURLConnection) venueFinderUrl.openConnection();
		resp = new HttpResponse();
		conn.setRequestProperty("Host", venueFinderUrl.getHost());
		
		if (headers != null)
		{
			for (Header h : headers) {
				conn.setRequestProperty(h.getName(), h.getValue());
			}
		}
		
		// The status code is read first. HttpURLConnection.getInputStream throws IOException for
		// 4xx and 5xx responses, so their body is read from the error stream.
		resp.statusCode = conn.getResponseCode();
		resp.body = new BufferedInputStream((resp.statusCode >= 400) ? conn.getErrorStream() : conn.getInputStream());
		
		return resp;
	}
	
	/// <summary> fetches the heatmap between (bottomLat, minLong) and (topLat, maxLong) off the server </summary>
	/// <returns>the status of the fetch</returns>
	public FetchStatus fetchHeatMap(int bottomLat, int topLat, int minLong, int maxLong, int monthPeriod, int precisionMask, Client client)
	{
		if (monthPeriod <= 0) monthPeriod = 1;
		// The month filter spans beginMonth..monthPeriod inclusive; e.g. monthPeriod 5 gives
		// beginMonth -7, raised to 1 in the filter, so months 1 to 5, while monthPeriod 20 gives 8
		// to 20.
		int beginMonth = monthPeriod - 12;
		
		// number of precision cells in the area, times 1.5
		int limit = (int) (((double) topLat - bottomLat) / precisionMask * ((double) maxLong - minLong) / precisionMask * 1.5);
		
		// Coordinate bounds are exclusive, so points exactly on an edge are left out, while both
		// month bounds are inclusive.
		String filterXml = "<filters>" +
				"   <filter column=\"latitude\" comparator=\"&gt;\"><value>" + bottomLat + "</value></filter>" + // escaped for XML
				"   <filter column=\"latitude\" comparator=\"&lt;\"><value>" + topLat + "</value></filter>" +
				"   <filter column=\"longitude\" comparator=\"&gt;\"><value>" + minLong + "</value></filter>" +
				"    <filter column=\"longitude\" comparator=\"&lt;\"><value>" + maxLong + "</value></filter>" +
				"   <filter column=\"month\" comparator=\"&lt;=\"><value>" + monthPeriod + "</value></filter>" +
				"   <filter column=\"month\" comparator=\"&gt;=\"><value>" + ((beginMonth <= 0) ? 1 : beginMonth) + "</value></filter>" +
				"</filters>";
		
		URL venueFinderUrl;
		try {
			// A malformed endpoint is logged and rethrown unchecked instead of being mapped to a
			// FetchStatus.
			String path = NxSettings.getServerEndPoint() + "/" + NxSettings.getServerCompanyId() + "/heatMaps/passive";
			venueFinderUrl = new URL(path);
		} catch (MalformedURLException e1) {
			core.config.errorLog.log(e1);
			throw new RuntimeException(e1);
		}
		
		HeaderGroup hg = new HeaderGroup();
		hg.addHeader(new BasicHeader("precisionMask", String.valueOf(precisionMask)));
		
		// Credentials are installId:userId, Base64 encoded with NO_WRAP so the header value has no
		// line breaks.
		String  auth = "NxRay " + new String (Base64.encode((client.getInstallId() + ":" + client.getUserId()).getBytes(), Base64.NO_WRAP));
		
		hg.addHeader(new BasicHeader("platform", NxCore.mode.getName()));
		hg.addHeader(new BasicHeader("Authorization", auth));
		// The query XML travels in request headers, not in a request body.
		hg.addHeader(new BasicHeader("filters", filterXml));
		
		String projectionXml = "<projections>" +
				"   <projection function=\"sum\" column=\"sec2G\" alias=\"sec2G\" />" +
				"   <projection function=\"sum\" column=\"totalRxLevLinear\" alias=\"totalRxLevLinear\" />" +
				"   <projection function=\"sum\" column=\"totalRxLevDB\" alias=\"totalRxLevDB\" />" +
				"   <projection function=\"sum\" column=\"sec3G\" alias=\"sec3G\" />" +
				"   <projection function=\"sum\" column=\"totalRSCPLinear\" alias=\"totalRSCPLinear\" />" +
				"   <projection function=\"sum\" column=\"totalRSCPDB\" alias=\"totalRSCPDB\" />" +
				"   <projection function=\"sum\" column=\"sec4G\" alias=\"sec4G\" />" +
				"   <projection function=\"sum\" column=\"totalRSRPLinear\" alias=\"totalRSRPLinear\" />" +
				"   <projection function=\"sum\" column=\"totalRSRPDB\" alias=\"totalRSRPDB\" />" +
				"   <projection column=\"precision\" alias=\"precision\" />" + // don't aggregate
				"</projections>";
		
		hg.addHeader(new BasicHeader("projections", projectionXml));
		
		String groupsXml = "<groups>" +
				"   <group column=\"mcc\" alias=\"mcc\" />" +
				"   <group column=\"mnc\" alias=\"mnc\" />" +
				"   <group column=\"latitude\" alias=\"latitude\" />" +
				"   <group column=\"longitude\" alias=\"longitude\" />" +
				"</groups>";
		
		hg.addHeader(new BasicHeader("groups", groupsXml));
		// The limit is the cell count times 1.5; e.g. a box 1000 high and 2000 wide with
		// precisionMask 100 gives 10 * 20 * 1.5 = 300.
		hg.addHeader(new BasicHeader("limit", String.valueOf(limit)));
		if (useBinaryData) {			
			hg.addHeader(new BasicHeader("bindata", "true"));
		}
								
		HttpResponse result;
		
		// Any failure while connecting or reading the status, IOException included, is reported as
		// ConnectionError.
		try {
			result = openConnection(venueFinderUrl, hg.getAllHeaders());			
		} catch (Exception e) {
			core.config.logger.log(e);
			return FetchStatus.ConnectionError;
		}

		FetchStatus fetchSuccess;
		
		// Only a 200 with a body is parsed; any other code goes to the else branch, e.g. 503 gives
		// TemporaryError while 404, or even 204, gives PermanentError.
		if ((result.statusCode == 200) && (result.body != null)) {
			
			boolean ok  = false;
			try {
				if (useBinaryData) {
					binaryReader.loadCoverage(result.body);					
				}else {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// don't resolve external entities of the response
					try {
						// Turning off external entities keeps the parser from fetching content
						// named in the response; a parser that rejects these features is used as
						// it is.
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception featureError) {
						// the parser doesn't know these features
					}
					CoverageSaxHandler saxHandler = new CoverageSaxHandler(xmlHandler);
					factory.newSAXParser().parse(new InputSource(result.body), saxHandler);
				}
				// Reached only when the reader finished without an exception; any failure leaves
				// ok false and becomes TemporaryError below.
				ok = true;
			} catch (Exception e) {
				core.config.logger.log(e);
			}
						
			// Closed after parsing whether it succeeded or not.
			try {
				result.body.close();
			} catch (IOException e) {				
				core.config.logger.log(e);
			}
			
			if (ok) {
				fetchSuccess = FetchStatus.Ok;
			}else {
				core.config.logger.log("Temporary Server Error: Parse error");
				fetchSuccess = FetchStatus.TemporaryError;
			}
		}
		else {
			if (result.body != null) {
				try {
					result.body.close();
				} catch (IOException e) {
					core.config.logger.log(e);
				}
			}
			if (result.statusCode >= 500) {
				core.config.logger.log("Temporary Server Error: " + Integer.toString(result.statusCode));
				fetchSuccess = FetchStatus.TemporaryError;
			}
			else {
				core.config.logger.log("Permanent Server Error: " + Integer.toString(result.statusCode));
				fetchSuccess = FetchStatus.PermanentError;
			}
		}
		return fetchSuccess;
	}	
}
