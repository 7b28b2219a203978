/*
 * Stores one layer of variable-to-ID bindings in a hash map on top of a parent binding. It also
 * keeps an ordered list of join IDs, copied from a map parent at construction and extended as
 * matches are added.
 */
package com.list.ontobase.core.inference.rete.bind;

import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.inference.rete.ReteBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReteBindingMap extends ReteBindingBase
{
	Map<Var, Integer> map = new HashMap<Var, Integer>() ;
	
	protected List<Integer> joinInfo = new ArrayList<Integer>();
	

	public ReteBindingMap() {
		// With no parent given, a fresh root layer that binds nothing ends the chain.
		this(ReteBindingRoot.create());
	}

	public ReteBindingMap(ReteBinding parent)
	{
		super(parent);
		// Only a map parent carries join IDs to inherit; a root parent contributes none.
		if ( parent instanceof ReteBindingMap ){
			ReteBindingMap p = (ReteBindingMap)parent;
			addJoinInformation(p.getJoinInformation());
		}
	}

	@Override
    protected boolean contains1(Var var) { 
    		return map.containsKey(var); 
    }

	@Override
    protected int size1() { return map.size() ; }

	@Override
    protected void addID1(Var name, int id)
    {
		map.put(name, id);
    }
	
	@Override
	protected int getID1(Var var) {
		Integer value = map.get(var);
		// A missing key maps to 0, which the base class treats as unbound and then answers from
		// the parent.
		if (value == null)
			return 0;
		
		return value.intValue();
	}

	@Override
    protected Iterator<Var> vars1() 
	{ 
		return map.keySet().iterator(); 
	}

	public void addJoinInformation(int tid) {
		joinInfo.add(tid);
	}
	
	public void addJoinInformation(List<Integer> info) {
		joinInfo.addAll(info);
	}
	
	public List<Integer> getJoinInformation() {
		return joinInfo;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n[ReteBindingMap]");
		sb.append(" (Vars) ");
		Iterator<Var> vars = vars();
		while(vars.hasNext()) {
			Var v = vars.next();
			int id = getID(v);
			sb.append(v+":"+id+" ");
		}
		sb.append(" (Join) ");
		for( int id : joinInfo) {
			sb.append(id + " ");
		}
		
		return sb.toString();
	}
}
