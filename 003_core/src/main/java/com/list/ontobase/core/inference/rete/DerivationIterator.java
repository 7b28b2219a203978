/*
 * Forward-only cursor over derivation keys as byte arrays, closed by the caller.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;

public interface DerivationIterator {
    public boolean hasNext() throws CoreException;
    public byte[] next() throws CoreException;
    public void close();
}
