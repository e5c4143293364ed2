/*
 * Turns BinData into a protostuff field stream and back. writeTo sends the blob count once, then
 * goes from the last blob to the first: column ids, optional flags, row width, then every row's
 * values, each under a field number chosen from its column's class. Status and name come last.
 * Arrays are written from their last element down and mergeFrom fills them from the end back,
 * which restores the original order. mergeFrom keeps counters across fields, so the fields must
 * arrive in the order writeTo produces them.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.util.StringUtils;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Schema;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BinDataSchema implements Schema {

	/**
	 * Lookup from name to number for getFieldNumber; the numbers must match the cases in writeTo
	 * and mergeFrom.
	 */
	private static final HashMap FIELD_NUMBERS = new HashMap();
	static {
		FIELD_NUMBERS.put("_nBlobs", 1);
		FIELD_NUMBERS.put("_status", 2);
		FIELD_NUMBERS.put("_error", 3);

		FIELD_NUMBERS.put("_colIdsNum", 4);
		FIELD_NUMBERS.put("_colIdsVal", 5);
		
		FIELD_NUMBERS.put("_dataNum", 6);
		FIELD_NUMBERS.put("_dataValStr", 7);
		FIELD_NUMBERS.put("_dataValBool", 8);
		FIELD_NUMBERS.put("_dataValByte", 9);
		FIELD_NUMBERS.put("_dataValShort", 10);
		FIELD_NUMBERS.put("_dataValInt", 11);
		FIELD_NUMBERS.put("_dataValLong", 12);
		FIELD_NUMBERS.put("_dataValFloat", 13);
		FIELD_NUMBERS.put("_dataValDouble", 14);
		FIELD_NUMBERS.put("_dataValTimestamp", 15);
		FIELD_NUMBERS.put("_dataValBigInteger", 16);
		FIELD_NUMBERS.put("_dataValByteArray", 18);
		FIELD_NUMBERS.put("_dataValStrArr", 19);
		FIELD_NUMBERS.put("_dataValStrArrVal", 20);
		FIELD_NUMBERS.put("_dataValStrArrNullVal", 21);
		FIELD_NUMBERS.put("_dataValNull", 32);
		FIELD_NUMBERS.put("_dataValIds", 33);
		FIELD_NUMBERS.put("_dataValIdsVal", 34);
		
		FIELD_NUMBERS.put("_multilangNum", 35);
		FIELD_NUMBERS.put("_multilangVal", 36);
	}

	private static BinData createBinData() {
		return new BinData();
	}

	/**
	 * Rejects a negative count before it sizes an array; readUInt32 returns a Java int, so an
	 * unsigned count above Integer.MAX_VALUE also arrives negative and is rejected here.
	 */
	private static int checkCount(int count) throws IOException {
		if (count < 0) {
			throw new IOException(StringUtils.format(
					"Invalid element count %1$d in BinData message", count));
		}
		return count;
	}

	/**
	 * index counts the slots still to fill, and the caller writes slot index-1 next, so index must
	 * lie in 1..length. Example: a 3-element array accepts index 3, 2 and 1; a fourth value comes
	 * with index 0 and throws instead of overwriting. A null array means a value came before its
	 * count field.
	 */
	private static void checkSlot(Object array, int index) throws IOException {
		if (array == null || index <= 0 || index > java.lang.reflect.Array.getLength(array)) {
			throw new IOException("BinData message holds more values than announced");
		}
	}

	public final String getFieldName(int number) {
		String result;
		switch (number) {
		case 1: result = "_nBlobs"; break;
		case 2: result = "_status"; break;
		case 3: result = "_error"; break;
		case 4: result = "_colIdsNum"; break;
		case 5: result = "_colIdsVal"; break;
		case 6: result = "_dataNum"; break;
		case 7: result = "_dataValStr"; break;
		case 8: result = "_dataValBool"; break;
		case 9: result = "_dataValByte"; break;
		case 10: result = "_dataValShort"; break;
		case 11: result = "_dataValInt"; break;
		case 12: result = "_dataValLong"; break;
		case 13: result = "_dataValFloat"; break;
		case 14: result = "_dataValDouble"; break;
		case 15: result = "_dataValTimestamp"; break;
		case 16: result = "_dataValBigInteger"; break;
		case 18: result = "_dataValByteArray"; break;
		case 32: result = "_dataValNull"; break;
		case 33: result = "_dataValIds"; break;
		case 34: result = "_dataValIdsVal"; break;
		default: result = null;
		}
		return result;
	}

	public final int getFieldNumber(String name) {
		Integer result = (Integer) FIELD_NUMBERS.get(name);
		return result == null ? 0 : result.intValue();
	}

	/**
	 * No field is required, so every message counts as complete.
	 */
	public final boolean isInitialized(Object message) {
		return true;
	}

	public final void writeTo(Output output, Object outputMessage)
			throws IOException {
		BinData binData = (BinData) outputMessage;

		int nBlobs = binData.getBlobCount();
		if (nBlobs > 0) {
			// Field 1 is sent only when there are blobs; a reader that never sees it allocates
			// none.
			output.writeUInt32(1, binData.getBlobCount(), false);
			// Blobs go out from last to first; mergeFrom counts down from the announced count, so
			// the first blob it reads lands at the highest index.
			for (int i = nBlobs - 1; i >= 0; i--) {
				int nCols;

				String[] colIds = binData.getColIds(i);
				if (colIds == null) {
					throw new IOException(
							"Every BinData blob MUST have colIds set!");
				} else {
					boolean[] colFlags = binData.getColFlags(i);

					nCols = binData.getColumnCount(i); // Yes, nCols is used for
														// iterations on the
														// colIds & colFlags
														// arrays
					output.writeInt32(4, nCols, false);
					// Example: ids {"a","b","c"} are sent as c, b, a and read back into slots 2, 1
					// and 0.
					for (int c = nCols - 1; c >= 0; c--) {
						output.writeString(5, colIds[c], true);
					}
					// When flags are present they follow the column ids, because mergeFrom stores
					// them at the blob index that field 4 has just selected.
					if (colFlags != null) {
						output.writeInt32(35, nCols, false);
						for (int c = nCols - 1; c >= 0; c--) {
							output.writeBool(36, colFlags[c], true);
						}
					}
				}

				// now write data
				try {
					List blob = binData.getBlob(i);
					// Field 6 carries the row width, that is the column count, or 0 for a null or
					// empty blob. The number of rows is never sent: the reader closes a row each
					// time it has received that many values.
					output.writeInt32(
							6,
							(blob == null || blob.size() <= 0 ? 0 : nCols),
							false);
					if (blob != null && blob.size() > 0) {
						// get the field number for each column's class
						int[] fieldNumbers = new int[nCols];
						// getColumnTypes sizes its result from colIds but indexes it by row
						// position, so a row wider than colIds throws
						// ArrayIndexOutOfBoundsException here; the outer handler turns it into an
						// IOException.
						Class[] types = binData.getColumnTypes(i);
						for (int c = fieldNumbers.length - 1; c >= 0; c--) {
							// A column with no type is null in every row, so each of its values
							// goes out as the null marker.
							if (types[c] == null) {
								fieldNumbers[c] = 32;
							} else if (types[c] == String.class) {
								fieldNumbers[c] = 7;
							} else if (types[c] == Boolean.class
									|| types[c] == boolean.class) {
								fieldNumbers[c] = 8;
							} else if (types[c] == Byte.class
									|| types[c] == byte.class) {
								fieldNumbers[c] = 9;
							} else if (types[c] == Short.class
									|| types[c] == short.class) {
								fieldNumbers[c] = 10;
							} else if (types[c] == Integer.class
									|| types[c] == int.class) {
								fieldNumbers[c] = 11;
							} else if (types[c] == Long.class
									|| types[c] == long.class) {
								fieldNumbers[c] = 12;
							} else if (types[c] == Float.class
									|| types[c] == float.class) {
								fieldNumbers[c] = 13;
							} else if (types[c] == Double.class
									|| types[c] == double.class) {
								fieldNumbers[c] = 14;
							} else if (types[c] == Timestamp.class) {
								fieldNumbers[c] = 15;
							} else if (types[c] == BigInteger.class) {
								fieldNumbers[c] = 16;
							} else if (types[c] == byte[].class) {
								fieldNumbers[c] = 18;
							} else if (types[c] == long[].class) {
								fieldNumbers[c] = 33;
							} else if (types[c] == String[].class) {
								fieldNumbers[c] = 19;
							} else {
								// Any other class stops the whole write, even when earlier blobs
								// are already in the output.
								throw new IOException(StringUtils.format(
										"Unregistered class \"%1$s\" for serialization", types[c].getName()));
							}
						}

						// write everything
						try {
							for(Iterator ite = blob.iterator(); ite.hasNext();) {
								Object[] row = (Object[])ite.next();
								int rowL = (row != null ? row.length : 0);
								// Every row must hold exactly nCols values, because the reader can
								// tell a row is complete only by counting; a null row counts as
								// length 0.
								if(rowL == nCols) {
									for (int c = nCols - 1; c >= 0; c--) {
										Object value = row[c];
										if(value == null) {
											// A null in any column becomes a false bool under
											// field 32, a placeholder that still fills one row
											// slot on the reader side.
											output.writeBool(32, false, true);
										} else {
											switch (fieldNumbers[c]) {
											case 7: // _dataValStr
												output.writeString(fieldNumbers[c],
														(String) value, true);
												break;
											case 8: // _dataValBool
												output.writeBool(fieldNumbers[c],
														(Boolean) value, true);
												break;
											case 9: // _dataValByte
												output.writeInt32(fieldNumbers[c],
														(Byte) value, true);
												break;
											case 10: // _dataValShort
												output.writeInt32(fieldNumbers[c],
														(Short) value, true);
												break;
											case 11: // _dataValInt
												output.writeInt32(fieldNumbers[c],
														(Integer) value, true);
												break;
											case 12: // _dataValLong
												output.writeInt64(fieldNumbers[c],
														(Long) value, true);
												break;
											case 13: // _dataValFloat
												output.writeFloat(fieldNumbers[c],
														(Float) value, true);
												break;
											case 14: // _dataValDouble
												output.writeDouble(fieldNumbers[c],
														(Double) value, true);
												break;
											case 15: // _dataValTimestamp
												// Timestamps are sent as getTime milliseconds, so
												// precision finer than a millisecond is lost.
												output.writeInt64(fieldNumbers[c],
														((Timestamp) value).getTime(), true);
												break;
											case 16: // _dataValBigInteger
												// Sent as two's-complement bytes, which the
												// BigInteger(byte[]) constructor in mergeFrom turns
												// back into the same value.
												output.writeByteArray(
														fieldNumbers[c],
														((BigInteger) value).toByteArray(),
														true);
												break;
											case 18: // _dataValByteArray
												output.writeByteArray(
														fieldNumbers[c],
														(byte[]) value, true);
												break;
											case 19: // _dataValStrArr
												// The length goes under field 19, then the elements
												// from last to first under field 20, with a false
												// bool under field 21 for each null element.
												String[] valueS = (String[]) value;
												output.writeInt32(
														fieldNumbers[c],
														valueS.length, true);
												for (int cur = valueS.length - 1; cur >= 0; cur--) {
													String valueElement = valueS[cur];
													if(valueElement == null) {
														output.writeBool(21, false, true);
													} else {
														output.writeString(20,
																valueElement, true);
													}
												}
												break;
											case 32: // _dataValNull
												output.writeBool(fieldNumbers[c],
														false, true);
												break;
											case 33: // _dataValIds
												// The length goes under field 33, then the elements
												// from last to first under field 34.
												long[] valueL = (long[]) value;
												output.writeInt32(
														fieldNumbers[c],
														valueL.length, true);
												for (int cur = valueL.length - 1; cur >= 0; cur--) {
													output.writeInt64(34,
															valueL[cur], true);
												}
												break;
											}
										}
									}
								} else {
									throw new IOException(StringUtils.format(
											"Some row of blob %1$d doesn't have the proper number of columns (%2$d)",
											i, nCols));
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							throw new IOException(
									"The number of column ids and the number of columns in some row doesn't match");
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new IOException(
							"The number of column ids and the number of columns in some row doesn't match");
				}
			}
		}

		// Status is sent as its numeric code; the name goes under field 3 (_error) only when it is
		// set.
		output.writeEnum(2, binData.getStatus().getCode(), false);
		String error = binData.getName();
		if (error != null) {
			output.writeString(3, error, false);
		}
	}

	/**
	 * Rebuilds a BinData with counters. blobIndex and dataBlobIndex count down from the announced
	 * blob count, nCols counts ids or flags still missing, dataIndex counts empty row slots, and
	 * nData counts the elements still missing from the open string or long array. Each value field
	 * fills one slot from the end of its array, and once dataIndex reaches zero the row is added
	 * to the current blob.
	 */
	public final void mergeFrom(Input input, Object outputMessage)
			throws IOException {
		BinData binData = (BinData) outputMessage;

		int packetFieldNumber = 0;
		int nBlobs = 0;
		// column ids and data are read blob by blob, from the last blob down
		int blobIndex = 0;
		int dataBlobIndex = 0;
		int nCols = 0;
		int nRows = 0;
		// Starting at -1 keeps the end-of-row test below from firing before field 6 opens a row.
		int nData = -1;
		int dataIndex = -1;

		// local instance vars
		String[] colIds = null;
		boolean[] colFlags = null;

		List blob = null;
		Object[] row = null;

		String[] stringArray = null;
		long[] longArray = null;

		do {
			packetFieldNumber = input.readFieldNumber(this);
			switch (packetFieldNumber) {
			case 0: // last field, break loop
				// A row still missing values when the input ends is never added to its blob.
				return;

			case 1: // _nBlobs
				nBlobs = input.readUInt32();

				if (nBlobs > 0) {
					// Allocates blob, id and flag slots; both blob counters then start at nBlobs
					// and are decremented before each blob.
					binData.resize(nBlobs);
				}
				blobIndex = nBlobs;
				dataBlobIndex = nBlobs;
				break;

			case 2: // _status
				binData.setStatus(ResultCode.fromCode(input.readEnum()));
				break;

			case 3: // _error
				binData.setName(input.readString());
				break;

			case 4: // _colIdsNum
				nCols = checkCount(input.readUInt32());

				colIds = new String[nCols];

				try {
					// Decrementing first selects the next blob down, matching the writer's order;
					// if setColIds rejects the index, only a stack trace is printed and reading
					// goes on.
					binData.setColIds(--blobIndex, colIds);
				} catch (BinDataException e) {
					e.printStackTrace();
				}
				break;

			case 35: // _multilangNum
				nCols = checkCount(input.readUInt32());

				colFlags = new boolean[nCols];

				try {
					// No decrement here: the flags belong to the blob that field 4 has just
					// selected, so field 35 must follow field 4 of the same blob.
					binData.setColFlags(blobIndex, colFlags);
				} catch (BinDataException e) {
					e.printStackTrace();
				}
				break;

			case 5: // _colIdsVal
				checkSlot(colIds, nCols);
				// nCols holds the count from field 4 and drops to 0 as the ids arrive; fields 35
				// and 36 reuse it for the flags.
				colIds[--nCols] = input.readString();
				break;

			case 36: // _multilangVal
				checkSlot(colFlags, nCols);
				colFlags[--nCols] = input.readBool();
				break;

			case 6: // _dataNum
				nRows = checkCount(input.readUInt32());

				if (nRows <= 0) {
					// an empty blob keeps the current row position
					blob = null;
					row = null;
					// The writer sends field 6 for every blob, so the counter moves down even for
					// an empty blob, and that blob's slot stays null.
					dataBlobIndex--;
				} else {
					blob = new ArrayList();
					row = new Object[nRows];

					try {
						binData.setBlob(--dataBlobIndex, blob);
					} catch (BinDataException e) {
						e.printStackTrace();
					}

					dataIndex = nRows;
				}
				break;

			case 7: // _dataValStr
				checkSlot(row, dataIndex);
				row[--dataIndex] = input.readString();
				break;

			case 8: // _dataValBool
				checkSlot(row, dataIndex);
				row[--dataIndex] = Boolean.valueOf(input.readBool());
				break;

			case 9: // _dataValByte
				checkSlot(row, dataIndex);
				row[--dataIndex] = Byte.valueOf((byte) input.readInt32());
				break;

			case 10: // _dataValShort
				checkSlot(row, dataIndex);
				row[--dataIndex] = Short.valueOf((short) input.readInt32());
				break;

			case 11: // _dataValInt
				checkSlot(row, dataIndex);
				row[--dataIndex] = Integer.valueOf(input.readInt32());
				break;

			case 12: // _dataValLong
				checkSlot(row, dataIndex);
				row[--dataIndex] = Long.valueOf(input.readInt64());
				break;

			case 13: // _dataValFloat
				checkSlot(row, dataIndex);
				row[--dataIndex] = Float.valueOf(input.readFloat());
				break;

			case 14: // _dataValDouble
				checkSlot(row, dataIndex);
				row[--dataIndex] = Double.valueOf(input.readDouble());
				break;

			case 15: // _dataValTimestamp
				checkSlot(row, dataIndex);
				row[--dataIndex] = new Timestamp(input.readInt64());
				break;

			case 16: // _dataValBigInteger
				checkSlot(row, dataIndex);
				row[--dataIndex] = new BigInteger(input.readByteArray());
				break;

			case 18: // _dataValByteArray
				checkSlot(row, dataIndex);
				row[--dataIndex] = input.readByteArray();
				break;

			case 19: // _dataValStrArr
				checkSlot(row, dataIndex);
				nData = checkCount(input.readInt32());
				stringArray = new String[nData];

				// The array takes its row slot at once and its elements are filled later through
				// stringArray, so a row this field closes still receives them.
				row[--dataIndex] = stringArray;
				break;

			case 20: // _dataValStrArrVal
				checkSlot(stringArray, nData);
				stringArray[--nData] = input.readString();
				break;

			case 21: // _dataValStrArrNullVal
				// The bool is only a placeholder; it is read and thrown away.
				input.readBool();
				checkSlot(stringArray, nData);
				stringArray[--nData] = null;
				break;

			case 32: // _dataValNull
				input.readBool();
				checkSlot(row, dataIndex);
				row[--dataIndex] = null;
				break;

			case 33: // _dataValIds
				checkSlot(row, dataIndex);
				nData = checkCount(input.readInt32());
				longArray = new long[nData];

				row[--dataIndex] = longArray;
				break;

			case 34: // _dataValIdsVal
				checkSlot(longArray, nData);
				longArray[--nData] = input.readInt64();
				break;

			default:
				// Skip the unknown field.
				input.handleUnknownField(packetFieldNumber, this);
				break;
			}
			// Runs after every field, unknown ones included. For a 3-column row, the third value
			// takes dataIndex from 1 to 0; the row is then added and a new empty row of the same
			// width replaces it.
			if (dataIndex == 0) { // end of row
				// add to blob and reset ..
				blob.add(row);
				dataIndex = nRows;
				row = new Object[nRows];
			}
		} while (true);
	}

	public final String messageFullName() {
		return BinData.class.getName();
	}

	public final String messageName() {
		return BinData.class.getSimpleName();
	}

	/**
	 * Gives a fresh BinData with status OK and no blobs for mergeFrom to fill.
	 */
	public final Object newMessage() {
		return createBinData();
	}

	public final Class typeClass() {
		return BinData.class;
	}

}
