/*
 * Plain mutable record of ten public fields, texts and boxed integers, any of which may be null.
 */
package ch.dorlevan.nxdroid.core.types;

public final class CallDetails {	
	
	public String title;
	public Integer level;
	public Integer rank;
	public String description;
	public String note;
	public Integer total;
	public String tag;
	public String details;
	public Integer count;
	public Integer limit;
	
}
