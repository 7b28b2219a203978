/*
 * Orders index keys of up to three 4-byte ints, comparing them in turn through compareNode.
 * Positive IDs come before non-positive ones. Two positive IDs are ordered by
 * RepositoryService.compareNode, and two non-positive ones by compareNode on their negations. A
 * key that ends after an equal prefix is ordered by byte length.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.btree.BTreeComparator;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class IndexTreeComparator implements BTreeComparator {
	private RepositoryService rs;
	
	public IndexTreeComparator(RepositoryService rs) {
		this.rs = rs;
	}
	/**
	 * Equal IDs compare as 0 without calling the repository; e.g. 3 against -2 gives -1.
	 */
	private int compareNode(int nodeID1, int nodeID2) throws CoreException {
		if( nodeID1 == nodeID2 ) return 0;
		
		if( nodeID1 > 0 ) {
			if( nodeID2 > 0 ) {
				return rs.compareNode(nodeID1, nodeID2);
			} else {
				return -1;
			}
		} else {
			if( nodeID2 > 0 ) {
				return +1;
			} else {
				return rs.compareNode(-nodeID1, -nodeID2);
			}
		}
	}
	public int compareKey(byte[] key, int off, int len, byte[] compKey, int compOff, int compLen) throws CoreException {
		try {
			// An empty key sorts by length alone, so it comes before any non-empty key.
			if( len <= 0 || compLen <= 0 ) {
				return len-compLen;
			}
			int p = ByteArrayUtil.readInt(key, off);
			int cp = ByteArrayUtil.readInt(compKey, compOff);
			
			int comparep = compareNode(p, cp);
			if( comparep != 0 ) return comparep;
			
			// With an equal first int and one key only 4 bytes long, the shorter key sorts first;
			// e.g. 4 against 12 bytes gives -8.
			if( len <= 4 || compLen <=4 ) return len - compLen;
			int n1 = ByteArrayUtil.readInt(key, off+4);
			int cn1 = ByteArrayUtil.readInt(compKey, compOff+4);
			int comparen1 = compareNode(n1, cn1);
			if( comparen1 != 0 ) return comparen1;

			if( len <= 8 || compLen <=8 ) return len - compLen;
			int n2 = ByteArrayUtil.readInt(key, off+8);
			int cn2 = ByteArrayUtil.readInt(compKey, compOff+8);

			return compareNode(n2, cn2);
		} catch ( CoreException e ) {
			e.printStackTrace();
			throw e;
		}
	}
}
