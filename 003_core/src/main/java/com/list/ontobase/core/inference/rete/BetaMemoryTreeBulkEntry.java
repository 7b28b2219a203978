/*
 * Pairs a key with the number of the run it came from.
 */
package com.list.ontobase.core.inference.rete;

public class BetaMemoryTreeBulkEntry {
	public int number;
	public byte[] key;
}
