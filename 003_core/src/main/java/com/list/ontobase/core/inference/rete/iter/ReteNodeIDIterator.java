/*
 * Yields exactly one binding, then ends. The binding is built from a single NodeID by binding each
 * variable position of the triple to the matching subject, predicate or object ID.
 */
package com.list.ontobase.core.inference.rete.iter;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.inference.rete.bind.ReteBindingMap;
import com.list.ontobase.core.repository.NodeID;

public class ReteNodeIDIterator extends ReteQueryIterBase{
	
	private ReteBinding slot;
	
	public ReteNodeIDIterator(Triple t, NodeID info)
	{
		slot = new ReteBindingMap();
		
		// A zero tid is not recorded as join information.
		if ( info.tid != 0 )
			slot.addJoinInformation(info.tid);
		
		Var s = substitute(t.getSubject());
		Var p = substitute(t.getPredicate());
		Var o = substitute(t.getObject());
		
		// Constant positions give null and are skipped; if one variable fills two positions, the
		// later position's ID overwrites the earlier one.
		if ( s != null )
			slot.addID(s,info.sid);
		
		if ( p != null ) 
			slot.addID(p, info.pid);
		
		if ( o != null ) 
			slot.addID(o, info.oid);
	}
	
	private Var substitute(Node node) {
		if ( Var.isVar(node) )
		{
			return Var.alloc(node);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected boolean hasNextBinding() {
		if ( slot == null ) 
			return false;
		else	
			return true;
	}

	@Override
	protected ReteBinding moveToNextBinding() {
		ReteBinding ret  = slot;
		// Clearing the slot makes hasNextBinding false once the single binding is handed out.
		slot = null;
		return ret;
	}

	@Override
	protected void closeIterator() {
		slot = null;
	}

}
