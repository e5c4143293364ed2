/*
 * Holds a named, status-tagged set of tables called blobs: each blob is a List of Object[] rows,
 * with its own array of column ids and optional per-column boolean flags, all three indexed by the
 * same blob number. resize must run before setColIds, setColFlags or setBlob, because those
 * setters check the index against the blob array that resize allocates. Column classes are worked
 * out from the row values when first asked for and then kept. equals and hashCode compare contents
 * deeply, and serialization goes through the per-thread schema that getSchema returns.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.util.StringUtils;

import com.dyuproject.protostuff.Schema;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * BinData is the sub-message holding binary optimized bulk data. It can
 * hold multiple blobs identified by the _nBlobs field.
 * 
 * A blob SHOULD hold data with a constant data type per column and MUST hold
 * a constant set of columns.
 */
public class BinData {
	
	/**
	 * BinDataSchema writes and reads this value as the _error field.
	 */
	private String name;
	private transient Map[] blobMaps = null;
	
	// value used to return status codes
	private ResultCode status;
	
	// blob data
	private List[] blobs = null;
	
	// columns ids & flags
	private String[][] colIds = null;
	/**
	 * Java serialization skips this field, but BinDataSchema still writes the flags itself as
	 * fields 35 and 36.
	 */
	private transient boolean[][] colFlags = null; // transient
	
	public BinData() {
		this.status = ResultCode.OK;
	}
	
	/**
	 * The array is stored as given, and its length becomes the blob's column count for
	 * getColumnCount, getColumnTypes and writeTo.
	 */
	public final BinData setColIds(int blobIndex, String[] columnsIds) throws BinDataException {
		this.checkBlobIndex(blobIndex);
		this.colIds[blobIndex] = columnsIds;
		
		return this;
	}
	
	public final BinData setColFlags(int blobIndex, boolean[] columnsFlags) throws BinDataException {
		this.checkBlobIndex(blobIndex);
		this.colFlags[blobIndex] = columnsFlags;
		
		return this;
	}

	/**
	 * Bounds come from blobs only; resize grows colIds and colFlags by the same amount, so this
	 * one check covers all three arrays.
	 */
	private void checkBlobIndex(int blobIndex) throws BinDataException {
		if(this.blobs == null) {
			throw new BinDataException("There are no blobs in this BinData");
		}
		if(blobIndex < 0 || blobIndex >= blobs.length) {
			throw new BinDataException(StringUtils.format("BinData number of blobs is %1$d but tried to modify blob #%2$d",
					this.blobs.length, blobIndex));
		}
	}
	
	public final BinData setBlob(int blobIndex, List blob) throws BinDataException {
		this.checkBlobIndex(blobIndex);
		this.blobs[blobIndex] = blob;
		
		return this;
	}
	
	/* common setter and getter */
	
	public final BinData setStatus(ResultCode status) {
		this.status = status;
		
		return this;
	}
	
	public final BinData setName(String name) {
		this.name = name;
		
		return this;
	}
	
	// data types
	
	private transient Class[][] cachedTypes;
	/**
	 * Finds one class per column by scanning rows from the first, giving each column the class of
	 * its first non-null value. The scan stops after a row in which no still-unknown column was
	 * null, or after the last row. Example: rows {null, 1} then {"a", 2} give Integer for column 1
	 * from the first row and String for column 0 from the second. A column that is null in every
	 * row keeps a null type, and an empty blob gets no array, so null is returned.
	 */
	public final Class[] getColumnTypes(int blobIndex) {
		if((this.cachedTypes == null || this.cachedTypes.length <= blobIndex || this.cachedTypes[blobIndex] == null) && 
				this.blobs != null && this.blobs.length > blobIndex && this.blobs[blobIndex] != null) {
			if(this.cachedTypes == null || this.cachedTypes.length <= blobIndex) {
				// The cache is sized to the current blob count.
				this.cachedTypes = new Class[this.blobs.length][];
			}
			if(this.blobs[blobIndex].size() > 0) {
				// The width comes from colIds, not from the rows, so column ids must be set first;
				// a row wider than that raises ArrayIndexOutOfBoundsException below.
				this.cachedTypes[blobIndex] = new Class[this.getColumnCount(blobIndex)];
				
				int i = 0;
				do {
					boolean nullFound = false;
					Object[] row = (Object[])this.blobs[blobIndex].get(i++); // use post-increment to always move on at the end of the loop
					if(row != null) {
						for(int c = row.length-1; c >= 0; c--) {
							if(this.cachedTypes[blobIndex][c] == null) {
								if(row[c] == null) {
									nullFound = true;
								} else {
									this.cachedTypes[blobIndex][c] = row[c].getClass();
								}
							}
						}
					}
					if(i >= this.blobs[blobIndex].size() || !nullFound) {
						break;
					}
				} while(true);
			}
		}
		
		return (blobIndex < 0 || this.cachedTypes == null || this.cachedTypes.length <= blobIndex ? null : this.cachedTypes[blobIndex]);
	}
	
	public final int getColumnCount(int blobIndex) {
		return (blobIndex < 0 || this.colIds == null || this.colIds.length <= blobIndex || this.colIds == null ||
				this.colIds[blobIndex] == null ? 0 : this.colIds[blobIndex].length);
	}
	
	public final ResultCode getStatus() {
		return this.status;
	}
	
	public final String getName() {
		return this.name;
	}
	
	// column ids
	public final String[] getColIds(int blobIndex) {
		return (blobIndex < 0 || this.colIds == null || this.colIds.length <= blobIndex ? null : this.colIds[blobIndex]);
	}
	
	public final int getBlobCount() {
		return (this.blobs != null ? this.blobs.length : 0);
	}
	
	// columnsFlags
	public final boolean[] getColFlags(int blobIndex) {
		return (blobIndex < 0 || this.colFlags == null || this.colFlags.length <= blobIndex ? null : this.colFlags[blobIndex]);
	}
	
	/**
	 * Counts the rows of the first blob only; other blobs may hold a different number.
	 */
	public final int getRowCount() {
		return (this.blobs != null && this.blobs.length > 0 && this.blobs[0] != null ? 
				this.blobs[0].size() : 0);
	}
	
	public final List getBlob(int blobIndex) {
		return (blobIndex < 0 || this.blobs == null || this.blobs.length <= blobIndex ? null : this.blobs[blobIndex]);
	}
	
	// data
	public final Object[] getRow(int rowId) {
		// only rows of the first blob are read
		return (rowId < 0 || this.blobs == null || this.blobs.length <=
				0 || this.blobs[0] == null || this.blobs[0].size() <=
				rowId ? null : (Object[])this.blobs[0].get(rowId));
	}
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(this == other) {
			result = true;
		} else if(other != null && this.getClass() == other.getClass()) {
			BinData otherBinData = (BinData)other;
			
			if((this.name == null ? otherBinData.name == null : this.name.equals(otherBinData.name)) && this.status ==
					otherBinData.status) {
				
				int blobCount = getBlobCount();
				
				// compare column ids
				if((this.colIds == null) == (otherBinData.colIds == null)) {
					if(this.colIds != null && otherBinData.colIds != null) {
						if(this.colIds.length == otherBinData.colIds.length) {
							// Indices run over this object's blob count, which resize keeps equal
							// to the lengths of colIds and colFlags.
							for(int i = blobCount-1; i >= 0; i--) {
								if(!Arrays.equals(this.colIds[i], otherBinData.colIds[i])) {
									return false;
								}
							}
						} else {
							return false;
						}
					}
					
					// compare columns flags
					if((this.colFlags == null) == (otherBinData.colFlags == null)) {
						if(this.colFlags != null && otherBinData.colFlags != null) {
							if(this.colFlags.length == otherBinData.colFlags.length) {
								for(int i = blobCount-1; i >= 0; i--) {
									if(!Arrays.equals(this.colFlags[i], otherBinData.colFlags[i])) {
										return false;
									}
								}
							} else {
								return false;
							}
						}
						
						// compare blobs
						if((this.blobs == null) == (otherBinData.blobs == null)) {
							if(this.blobs != null && otherBinData.blobs != null) {
								if(this.blobs.length == otherBinData.blobs.length) {
									for(int i = blobCount-1; i >= 0; i--) {
										List thisBlob = this.blobs[i];
										List otherBlob = otherBinData.blobs[i];
										
										if((thisBlob == null) != (otherBlob == null)) {
											return false;
										} else if(thisBlob != null) {
											if(thisBlob.size() == otherBlob.size()) {
												Iterator ite1 = thisBlob.iterator();
												Iterator ite2 = otherBlob.iterator();
												
												while(ite1.hasNext() && ite2.hasNext()) {
													if(!Arrays.deepEquals((Object[])ite1.next(), (Object[])ite2.next())) {
														return false;
													}
												}
												if(ite1.hasNext() != ite2.hasNext()) {
													return false;
												}
											} else {
												return false;
											}
										}
									}
								} else {
									return false;
								}
							}
							result = true;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Adds nBlobs empty slots at the front of each array and shifts the existing entries up: with
	 * two blobs, resize(3) moves them to indices 3 and 4 and leaves slots 0 to 2 empty. A zero or
	 * negative argument drops all blobs, column ids and flags.
	 */
	public final BinData resize(int nBlobs) {
		if(nBlobs > 0) {
			if(this.blobs != null) {
				List[] grown = new List[this.blobs.length + nBlobs];
				System.arraycopy(this.blobs, 0, grown, nBlobs, this.blobs.length);
				this.blobs = grown;
			} else {
				this.blobs = new List[nBlobs];
			}
			if(this.colIds != null) {
				String[][] grown = new String[this.colIds.length + nBlobs][];
				System.arraycopy(this.colIds, 0, grown, nBlobs, this.colIds.length);
				this.colIds = grown;
			} else {
				this.colIds = new String[nBlobs][];
			}
			if(this.colFlags != null) {
				boolean[][] grown = new boolean[this.colFlags.length + nBlobs][];
				System.arraycopy(this.colFlags, 0, grown, nBlobs, this.colFlags.length);
				this.colFlags = grown;
			} else {
				this.colFlags = new boolean[nBlobs][];
			}
		} else {
			this.colIds = null;
			this.blobs = null;
			this.colFlags = null;
		}
		
		return this;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.deepHashCode(this.colIds);
		result = prime * result + blobsHashCode(this.blobs);
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
		return result;
	}
	
	/**
	 * Hashes each blob row by row with Arrays.deepHashCode, to match the deepEquals row
	 * comparison; a null blob adds 0 and an empty one adds 1, which keeps the two apart.
	 */
	private static int blobsHashCode(List[] blobList) {
		if(blobList == null) {
			return 0;
		}
		int result = 1;
		for(List blob : blobList) {
			int h = 0;
			if(blob != null) {
				h = 1;
				for(Object row : blob) {
					h = 31 * h + Arrays.deepHashCode((Object[])row);
				}
			}
			result = 31 * result + h;
		}
		return result;
	}
	
	/**
	 * Holds one BinDataSchema per thread, created on first use.
	 */
	private static final ThreadLocal schemaHolder = new BinDataSchemaHolder();
	public static Schema getSchema() {
		return (Schema)schemaHolder.get();
	}
}
