/*
 * Decodes a serialized table of XOR-encoded strings once, on first construction, into a static map
 * that lookup reads; values decode in sorted key order because each one continues the key stream
 * where the previous one stopped.
 */
package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A string &#8220;class&#8221; for encoded/encrypted strings. String lookup is
 * case sensitive
 */
public final class StringLookup
{
	private static HashMap table = null;

	private static final byte[] encodedTable = new byte[] {};

	private static final byte[] emptyBytes = new byte[] {};

	public StringLookup()
	{
		if (table == null)
		{
			table = buildTable(encodedTable);
		}
	}

	/**
	 * Needs a prior constructor call to fill the table; keys with no entry yield null.
	 */
	public static String lookup(String input)
	{
		return (String) table.get(input);
	}

	private static String decode(String code, byte[] tbl, int offset[])
	{
		byte[] codeBytes = code.getBytes();
		byte[] buf = new byte[256];
		int i = offset[0];
		for (int j = 0; j < codeBytes.length; j++)
		{
			// Key index is (j + offset) modulo key length: offset 3, key length 4 and j 2 give
			// index 1.
			buf[j] = (byte) ((codeBytes[j]) ^ tbl[((j + i) % tbl.length)]);
		}
		offset[0] += codeBytes.length;
		byte[] chars = new byte[codeBytes.length];
		for (int j = 0; j < codeBytes.length; j++)
		{
			chars[j] = buf[j];
		}
		return new String(chars);
	}

	private static HashMap buildTable(byte[] encodedTable)
	{
		final HashMap table = new HashMap();
		try
		{
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(encodedTable));
			HashMap encryptedTable = (HashMap) ois.readObject();
			String randomWord = new String(emptyBytes);
			String tempKey = StringUtils.format("", randomWord,
					randomWord.toLowerCase(), randomWord.toUpperCase(),
					randomWord); //$NON-NLS-1$
			byte[] keyBytes = tempKey.getBytes();
			int offset[] = new int[] {};
			List decodeOrder = new ArrayList(encryptedTable.keySet());
			// Sorting fixes the order in which the offset advances, so each value decodes at the
			// same key position every time.
			Collections.sort(decodeOrder);
			for (final Iterator it = decodeOrder.iterator(); it.hasNext();)
			{
				String kee = (String) it.next();
				String val = (String) encryptedTable.get(kee);
				table.put(kee, decode(val, keyBytes, offset));
			}
		} catch (Exception e)
		{
		}
		// On any failure, the entries decoded so far are returned without reporting the error.
		return table;
	}
}
