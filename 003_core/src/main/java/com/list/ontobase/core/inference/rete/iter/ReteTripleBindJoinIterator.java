/*
 * Extends an incoming binding with matches for one triple pattern. Constant positions and
 * positions already bound in the incoming binding are fixed in the index lookup, while the
 * remaining variables stay open. Each index row that agrees with repeated variables becomes a new
 * child layer over the incoming binding. One result is looked ahead in slot: the constructor
 * fetches the first, and each read fetches the next.
 */
package com.list.ontobase.core.inference.rete.iter;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexOrder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.index.iter.IndexEmptyIterator;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.inference.rete.bind.ReteBindingMap;
import com.list.ontobase.core.repository.NodeID;

public class ReteTripleBindJoinIterator extends ReteQueryIterBase {

	private ReteBinding bind;
	private Var sVar;
	private Var pVar;
	private Var oVar;
	private IndexIterator iter;
	private ReteBinding slot;
	
	public ReteTripleBindJoinIterator(IndexService index,
			Triple t, ReteBinding bind, Var join) throws CoreException
	{
		this.bind = bind;
		
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		
		sVar = substitute(s);
		pVar = substitute(p);
		oVar = substitute(o);
		
		int sid = 0;
		int pid = 0;
		int oid = 0;
		
		if (sVar == null)
		{
			// Non-variable nodes are cast to Node_Index to get their ID.
			sid = ((Node_Index)s).getIndex();
		}
		else
		{
			// A nonzero ID means the variable is already bound, so the ID becomes a lookup key and
			// the field is cleared so mapper does not bind it again; 0 leaves the position open.
			sid = bind.getID(sVar);
			if ( sid != 0 )
				sVar = null;
		}
		
		if (pVar == null)
		{
			pid = ((Node_Index)p).getIndex();
		}
		else
		{
			pid = bind.getID(pVar);
			if ( pid != 0 )
				pVar = null;
		}
			
		
		if (oVar == null)
		{
			oid = ((Node_Index)o).getIndex();
		}
		else
		{
			oid = bind.getID(oVar);
			if ( oid != 0 )
				oVar = null;
		}

		IndexOrder order = null;
		if (join != null)
		{
			// When the join variable sits in a position, the index is asked for results in that
			// position's order; otherwise order stays null.
			if (s.equals(join)) order = new IndexOrder(IndexOrder.SORT_S); 
				else if (p.equals(join)) order = new IndexOrder(IndexOrder.SORT_P); 
					else if (o.equals(join)) order = new IndexOrder(IndexOrder.SORT_O);
		}
			
		iter = find(index, sid, pid, oid, order);
		
		findNext();		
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
	
	private IndexIterator find(IndexService index, int sid, int pid, int oid, IndexOrder order)
		throws CoreException
	{
		IndexIterator iter = index.find(sid, pid, oid, order);
		if (iter == null)
			iter = new IndexEmptyIterator();
		return iter;
	}
	
	private ReteBinding mapper(ReteBinding curr, NodeID e) {
		
		// The subject is the first position, so it cannot conflict with an earlier one and is
		// bound without a check.
		if ( sVar != null )
			curr.addID(sVar,e.sid);
		
		if ( pVar != null )
		{
			int id = curr.getID(pVar);
			if ( id == 0 )
				curr.addID(pVar,e.pid);
			else
				if ( id != e.pid )
					return null;
		}
		
		if ( oVar != null )
		{
			// A repeated variable must agree. For ?x p ?x, x is first bound to e.sid, so a row
			// whose oid differs from its sid returns null and is skipped.
			int id = curr.getID(oVar);
			if ( id == 0 )
				curr.addID(oVar,e.oid);
			else
				if ( id != e.oid )
					return null;
		}
		
		return curr;
	}

	private void findNext()
	{
		try
		{
			while (iter.hasNext())
			{
				NodeID e = (NodeID)iter.next();
				ReteBinding binding = mapper(new ReteBindingMap(bind),e);
				if ( binding != null )
				{
					slot = binding;
					slot.addJoinInformation(e.tid);
					return;	
				}
			}
			slot = null;
			return;	
		}
		catch (Exception e)
		{
			// The slot is cleared before rethrowing so the iterator reports no further bindings.
			slot = null;
			throw new RuntimeException(e);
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
		findNext();
		return ret;
	}

	@Override
	protected void closeIterator() {
		if (iter != null)
			iter.close();
		bind = null;
		sVar = null;
		pVar = null;
		oVar = null;
		iter = null;
		slot = null;
	}

}
