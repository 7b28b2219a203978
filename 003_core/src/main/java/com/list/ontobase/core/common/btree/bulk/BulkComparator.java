/*
 * Orders two bulk entries: negative, zero or positive, as compareTo does.
 */
package com.list.ontobase.core.common.btree.bulk;

public interface BulkComparator {
	public int compareTo(BulkEntry one, BulkEntry two);
}
