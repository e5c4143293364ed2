package ch.dorlevan.nxdroid.core.heatmap.source.server;

/// <summary>
/// The status of fetching heat map data from the server.
/// </summary>
public enum FetchStatus
{
	Ok,
	ConnectionError,
	/**
	 * Given for 5xx responses and for parse failures. Other non-200 codes give PermanentError.
	 */
	TemporaryError,
	PermanentError
}
