/*
 * Holds variable-to-node-ID bindings as a chain of layers: each layer answers lookups, sizes and
 * variable lists from its own entries through the abstract hooks, then defers to its parent until
 * a null parent ends the chain.
 */
package com.list.ontobase.core.inference.rete.bind;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.util.iterator.ConcatenatedIterator;
import com.list.ontobase.core.inference.rete.ReteBinding;

import java.util.Iterator;

public abstract class ReteBindingBase implements ReteBinding 
{

	protected ReteBinding parent;

	protected ReteBindingBase(ReteBinding parent)
	{
		this.parent = parent;
	}

	public ReteBinding getParent() { return parent; }

	/** Return true if this solution binds the var v, else return false */
	public boolean contains(Var var)
	{
		// Looks in this layer first, then up the parent chain.
		if ( contains1(var) )
			return true;
		if (parent == null) return false;
		return parent.contains(var);
	}

	public boolean isEmpty() {
		if ( size() == 0 )
			return true;
		return false;
	}

	/** The number of bindings in the solution */
	public int size()
	{
		int x = size1();
		if ( parent != null )
			x += parent.size();
		return x;
	}

	/** Iterator over bound Vars */
	public Iterator<Var> vars()
	{
		Iterator<Var> local$$ = vars1();
		if ( parent != null )
			local$$ = new ConcatenatedIterator<Var>(parent.vars(), local$$) ;
		return local$$;
	}

	public void addID(Var var, int id) {
		// ID 0 is what getID returns for an unbound variable, so storing it could not be told
		// apart from having no binding.
		if ( id == 0 )	return;								// NOT NULL OBJECT !
		addID1(var,id);
	}

	public int getID(Var var) {
		int nodeid = getID1(var);
		if ( nodeid != 0 )
			return nodeid;
		
		if ( parent == null )
			return 0;
		
		if (parent instanceof ReteBinding)
			return parent.getID(var);
		
		return 0;
	}
	

	
	
	protected abstract boolean contains1(Var var) ;

	protected abstract int size1() ;

	protected abstract Iterator<Var> vars1() ;

	protected abstract void addID1(Var var, int id) ;

	protected abstract int getID1(Var var);
}
