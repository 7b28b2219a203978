/*
 * Carries one record's key bytes, its triple id and the number of the run it came from.
 */
package com.list.ontobase.core.repository;

public class TripleRepositoryBulkEntry {
	public int number;
	public int tid;
	public byte[] key;
}
