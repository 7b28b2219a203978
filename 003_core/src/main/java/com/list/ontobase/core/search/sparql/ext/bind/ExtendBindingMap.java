/*
 * Stores one binding frame in two hash maps, one for nodes and one for IDs, on top of a parent
 * frame. Containment, size and the variable listing read only the ID map, so a variable counts as
 * present in this frame only once it has a non-zero ID.
 */
package com.list.ontobase.core.search.sparql.ext.bind;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtendBindingMap extends ExtendBindingBase {
	private Map<Var, Node> nodeMap = new HashMap<Var, Node>();
	private Map<Var, Integer> nodeIdMap = new HashMap<Var, Integer>();
	
	
	 /**
	  * Without a given parent, an empty root frame is used, so every lookup ends in a frame that
	  * answers null or 0.
	  */
	 public ExtendBindingMap() { this(ExtendBindingRoot.create()) ; }
	    
	public ExtendBindingMap(ExtendBinding parent)
    { 
		super(parent) ; 
		
    }

	@Override
	protected boolean contains1(Var var) {
		return nodeIdMap.containsKey(var);
	}

	@Override
	protected int size1() {
		return nodeIdMap.size();
	}

	@Override
	protected Iterator<Var> vars1() {
		return nodeIdMap.keySet().iterator();
	}

	@Override
	protected void add1(Var name, Node node) {
		nodeMap.put(name, node);
	}

	@Override
	protected Node get1(Var var) {
		return nodeMap.get(var);
	}

	@Override
	protected void addID1(Var name, int id) {
		nodeIdMap.put(name, id);
	}

	@Override
	protected int getID1(Var var) {
		// A missing entry gives 0, which the base class reads as "no ID".
		Integer value =  nodeIdMap.get(var);
		if (value == null ) return 0 ;
        return value ;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer() ;
		Iterator<Var> vars = vars() ;
		
		while(vars.hasNext())
		{
			Var v = (Var)vars.next() ;
			
			int id = getID(v);
			Node n = get(v);
			
			// Each variable is printed as [variable:id:node] followed by a space, using the
			// chained lookups, so parent entries appear too.
			sb.append("["+v+":"+id+":"+n+"] ");
		}
		
		return sb.toString() ; 
	}
	
	
	
}
