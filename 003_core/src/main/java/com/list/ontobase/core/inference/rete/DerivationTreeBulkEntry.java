/*
 * Key read from a bulk run, where number is the index of its source run.
 */
package com.list.ontobase.core.inference.rete;

public class DerivationTreeBulkEntry {
	public int number;
	public byte[] key;
}
