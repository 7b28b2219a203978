/*
 * A Jena fluid node whose label is an int index. Two instances are equal exactly when their
 * indexes match.
 */
package com.list.ontobase.core.inference;

import com.hp.hpl.jena.graph.NodeVisitor;
import com.hp.hpl.jena.graph.Node_Fluid;

public class Node_Index extends Node_Fluid {

	private int index;
	
	public Node_Index(int index) {
		// The int is boxed and becomes the node's label.
		super(index);
		this.index = index;
	}
	
	public boolean equals(Object o) {
		if (o instanceof Node_Index && this.index == ((Node_Index)o).index) {
			return true;
		}
		else {
			return false;
		}
	}

	public Object visitWith(NodeVisitor v) {
		return null;
	}
	
	public int getIndex() {
		return index;
	}

}
