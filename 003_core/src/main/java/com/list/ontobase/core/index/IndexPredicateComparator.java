/*
 * Orders node ids: equal ids tie, and two positive ids compare through rs.compareNode. Any
 * positive id sorts before any negative, and two negatives compare by their negations, so -2
 * against -7 is decided like 2 against 7. A CoreException is printed and treated as equal.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.Comparator;

public class IndexPredicateComparator implements Comparator<Integer> {
	private RepositoryService rs;

	public IndexPredicateComparator(RepositoryService rs) {
		this.rs = rs;
	}

	private int compareNode(int nodeID1, int nodeID2) throws CoreException {
		if (nodeID1 == nodeID2)
			return 0;

		if (nodeID1 > 0) {
			if (nodeID2 > 0)
				return rs.compareNode(nodeID1, nodeID2);
			else //nodeID2 < 0
				return -1;
		} else { //nodeID1 < 0
			if (nodeID2 > 0)
				return 1; 
			else //nodeID2 < 0
				return rs.compareNode(-nodeID1, -nodeID2);
		}
	}

	public int compare(Integer o1, Integer o2) {
		try {
			return compareNode(o1, o2);
		} catch (CoreException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
