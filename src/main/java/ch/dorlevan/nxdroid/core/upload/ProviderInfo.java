/*
 * Plain holder for a provider id plus host, name, file path and query strings.
 */
package ch.dorlevan.nxdroid.core.upload;

public final class ProviderInfo {
	public Integer id;
	public String host, name, filePath, query;
}
