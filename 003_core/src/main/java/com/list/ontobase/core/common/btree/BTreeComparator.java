/*
 * Orders two keys, each given as array, offset and length.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;

public interface BTreeComparator {
    public int compareKey(byte[] b1, int k1, int l1, byte[] b2, int k2, int l2) throws CoreException;
}
