/*
 * Iterates results as plain Objects and exposes the backing LinkedList, a prefix map and two
 * positions.
 */
package com.list.ontobase.msg.network.result;

import java.util.LinkedList;
import java.util.Map;

public interface ITripleResultSet {
	public boolean hasNext();

	public Object next();
	
	public int getLastPosition();
	
	public int getSearchPosition();
	
	public LinkedList getTripleList();
	
	public Map getPrefixMap();
}
