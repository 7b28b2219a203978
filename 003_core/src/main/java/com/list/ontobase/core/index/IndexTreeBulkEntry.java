/*
 * One bulk key/value pair, tagged with its source run's index.
 */
package com.list.ontobase.core.index;

public class IndexTreeBulkEntry {
	public int number;
	public byte[] key;
	public byte[] value;
}
