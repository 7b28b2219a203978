/*
 * Turns matches of one triple pattern into fresh bindings, with constant positions fixed to their
 * index IDs. Each index row maps the pattern's variables to that row's IDs in a new binding, and
 * the row's tid is attached as join information. index.find is used when includeInf is set,
 * otherwise index.findFact. The next result is looked ahead in slot, filled first by the
 * constructor and then by each read.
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

public class ReteTripleIterator extends ReteQueryIterBase
{
	private boolean includeInf;
	private Var sVar;
	private Var pVar;
	private Var oVar;
	private IndexIterator iter;
	private ReteBinding slot;
	
	public ReteTripleIterator(IndexService index,
			Node var, Triple t, boolean includeInf) throws CoreException
	{
		this.includeInf = includeInf;
		
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		
		sVar = substitute(s);
		pVar = substitute(p);
		oVar = substitute(o);
		// Constant nodes use their index; variables leave the position open (0)
		int sid = (sVar == null)? ((Node_Index)s).getIndex() : 0;
		int pid = (pVar == null)? ((Node_Index)p).getIndex() : 0;
		int oid = (oVar == null)? ((Node_Index)o).getIndex() : 0; 
		
		IndexOrder order = null;
		if (var != null)
		{
			// If var occurs in the pattern, results are requested in its position's order, with
			// the subject checked first; with no match the order stays null.
			if (s.equals(var)) order = new IndexOrder(IndexOrder.SORT_S); 
				else if (p.equals(var)) order = new IndexOrder(IndexOrder.SORT_P); 
					else if (o.equals(var)) order = new IndexOrder(IndexOrder.SORT_O);
		}
		iter = find(index, sid, pid, oid, order);
		findNext();
	}
	
	private IndexIterator find(IndexService index, int sid, int pid, int oid, IndexOrder order)
	throws CoreException
	{
		IndexIterator iter = null;
		if (includeInf)
			iter = index.find(sid, pid, oid, order);
		else
			iter = index.findFact(sid, pid, oid, order);
		
		// A null from the index is replaced by an empty iterator, so findNext needs no null check.
		if (iter == null)
			iter = new IndexEmptyIterator();
		return iter;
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
	
	private ReteBinding mapper(ReteBinding curr, NodeID e) {
		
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
			int id = curr.getID(oVar);
			// A variable seen earlier in the pattern must agree. For ?x p ?x, x takes e.sid, so a
			// row whose oid differs returns null and is skipped.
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
				ReteBinding binding = mapper(new ReteBindingMap(),e);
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
			// Clearing the slot before rethrowing leaves the iterator reporting no further
			// bindings.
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
		sVar = null;
		pVar = null;
		oVar = null;
		iter = null;
		slot = null;
	}

}
