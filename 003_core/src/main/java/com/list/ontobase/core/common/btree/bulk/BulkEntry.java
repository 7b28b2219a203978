/*
 * One key/value pair, tagged with the number of the run that supplied it.
 */
package com.list.ontobase.core.common.btree.bulk;

public class BulkEntry {
	public int number;
	public byte[] key;
	public byte[] value;
}
