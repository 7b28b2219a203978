/*
 * Holds one key/value pair during bulk sorting; number names the run it came from.
 */
package com.list.ontobase.core.repository.bulk;

public class TempIDTreeBulkEntry {
	public int number;
	public byte[] key;
	public byte[] value;
}
