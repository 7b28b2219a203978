/*
 * Converts key and value bytes to a NodeID and builds minimum and maximum keys from three ints.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeID;

public interface IndexKeyMaker {
	public NodeID convert(byte[] keyBuf, byte[] valueBuf);
	
	public byte[] makeMinKey(int s, int p, int o) throws CoreException;

	public byte[] makeMaxKey(int s, int p, int o) throws CoreException;
}
