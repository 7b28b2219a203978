/*
 * Provides the empty end of a binding chain: it has no parent, binds nothing, ignores additions
 * and reports no join IDs.
 */
package com.list.ontobase.core.inference.rete.bind;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.util.iterator.NullIterator;
import com.list.ontobase.core.inference.rete.ReteBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReteBindingRoot extends ReteBindingBase
{
	public static ReteBinding create()
	{
		return new ReteBindingRoot() ;
	}

	/**
	 * Built only through create, with a null parent.
	 */
	private ReteBindingRoot()  { super(null) ; }

	@Override
    protected boolean contains1(Var var)   { return false ; }

	@Override
    protected int size1()   { return 0 ; }

	@Override
    protected Iterator<Var> vars1()    { return new NullIterator<Var>() ; }

	@Override
    protected void addID1(Var name, int id) { }
	
	@Override
	protected int getID1(Var var) {
		return 0;
	}

	public void addJoinInformation(int tid) {}
	
	public void addJoinInformation(List<Integer> info) {}
	
	/**
	 * A new empty list is returned on each call, so additions to it are not kept.
	 */
	public List<Integer> getJoinInformation() { return new ArrayList<Integer>(); } ;
}
