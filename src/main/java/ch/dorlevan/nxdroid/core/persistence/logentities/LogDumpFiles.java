/*
 * Records dump files as rows keyed by their type alone, each holding a path and an offset. The
 * nested DumpFileType enum maps its three constants to the stored integers 1, 2 and 3 and back.
 * getType and setType always go through that mapping.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogDumpFiles extends Entity {

	@Column(name = "type", type = Type.Integer, primary = true)
	private static final Object TYPE = new Object();

	@Column(name = "path", type = Type.String)
	private static final Object PATH = new Object();

	@Column(name = "offset", type = Type.Long)
	private static final Object OFFSET = new Object();

	public Long getOffset() {
		return (Long) get(OFFSET);
	}

	public String getPath() {
		return (String) get(PATH);
	}

	public DumpFileType getType() {
		return DumpFileType.fromParcelValue((Integer) get(TYPE));
	}

	public void setOffset(Long offset) {
		set(OFFSET, offset);
	}

	public void setPath(String path) {
		set(PATH, path);
	}

	public void setType(DumpFileType type) {
		set(TYPE, DumpFileType.toParcelValue(type));
	}

	public enum DumpFileType {
		IP_PCAP, LAYER3_PCAP, RADIO_EXTENDED;

		public static int toParcelValue(DumpFileType t) {
			// 99 is kept only if no case matches. With all three constants covered, it is not
			// reached for a non-null t, and a null t makes the switch throw NullPointerException.
			int type = 99;

			switch (t) {
			case IP_PCAP:
				type = 1;
				break;
			case LAYER3_PCAP:
				type = 2;
				break;
			case RADIO_EXTENDED:
				type = 3;
				break;
			}

			return type;
		}

		/**
		 * Null maps to null, 1 to IP_PCAP, 2 to LAYER3_PCAP and 3 to RADIO_EXTENDED. Any other
		 * number, 99 included, throws IllegalStateException.
		 */
		public static DumpFileType fromParcelValue(Integer i) {
			DumpFileType type = null;

			if (null != i) {
				switch (i) {
				case 1:
					type = IP_PCAP;
					break;
				case 2:
					type = LAYER3_PCAP;
					break;
				case 3:
					type = RADIO_EXTENDED;
					break;
				default:
					throw new IllegalStateException("Unknown DumpFileType parcel value " + i);
				}
			}
			return type;
		}
	}
}
