/*
 * Compares entry keys byte by byte as unsigned values, and a shorter key sorts before any longer
 * key it is a prefix of.
 */
package com.list.ontobase.core.common.btree.bulk;

public class BulkKeyComparator implements BulkComparator{

	@Override
	public int compareTo(BulkEntry one, BulkEntry two) {
		if (one.key.length == two.key.length) {
			for (int i = 0; i < one.key.length; i++) {
				// Masking with 255 makes byte 0xFF count as 255, above 0x01, rather than as -1.
				int diff = (one.key[i] & 255) - (two.key[i] & 255);
				if (diff != 0) {
					return diff;
				}
			}
			return 0;
	    }
		
		int len = one.key.length;
	    if (len > two.key.length) {
	      len = two.key.length;
	    }
	    for (int i = 0; i < len; i++) {
	      int diff = (one.key[i] & 255) - (two.key[i] & 255);
	      if (diff != 0) {
	        return diff;
	      }
	    }
	    // When the shared prefix is equal, length decides, so {1,2} against {1,2,3} gives 2-3 =
	    // -1.
	    return one.key.length - two.key.length;
	}

}
