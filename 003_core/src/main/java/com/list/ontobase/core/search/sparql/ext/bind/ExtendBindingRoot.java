/*
 * Ends a binding chain. Its parent is null, so the base-class lookups stop here and answer false,
 * null, 0 or no variables.
 */
package com.list.ontobase.core.search.sparql.ext.bind;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.util.iterator.NullIterator;

import java.util.Iterator;

/**
 * Empty root of a binding chain; it holds no nodes and no IDs.
 */
public class ExtendBindingRoot extends ExtendBindingBase {
	public static ExtendBinding create() { return new ExtendBindingRoot() ; }
	
	/**
	 * The private constructor leaves create as the only way to get an instance.
	 */
	private ExtendBindingRoot() { super(null) ; }

	@Override
	protected boolean contains1(Var var) {
		return false;
	}

	@Override
	protected int size1() {
		return 0;
	}

	@Override
	protected Iterator<Var> vars1() {
		return new NullIterator();
	}

	/**
	 * Writes are ignored, so a root stays empty whatever is added to it.
	 */
	@Override
	protected void add1(Var name, Node node) {
		
	}

	@Override
	protected Node get1(Var var) {
		return null;
	}

	@Override
	protected void addID1(Var name, int id) {
		
	}
	
	@Override
	protected int getID1(Var var) {
		return 0;
	}
	
			
}
