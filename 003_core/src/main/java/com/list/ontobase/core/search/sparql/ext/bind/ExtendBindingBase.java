/*
 * Implements a binding as a chain of frames. Each frame keeps its own entries through the abstract
 * *1 methods, and a lookup falls back to the parent frame when the current frame has no answer.
 * Size and the variable listing include the frame and all its ancestors. Add and addID only ever
 * write to the current frame. The add and addID methods never store a null node or a zero ID, so
 * null and 0 mean "absent" when read. The static equals compares two bindings by their IDs only.
 */
package com.list.ontobase.core.search.sparql.ext.bind;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.util.iterator.ConcatenatedIterator;

import java.util.Iterator;

public abstract class ExtendBindingBase implements ExtendBinding {
	protected ExtendBinding parent; 
	protected ExtendBindingBase(ExtendBinding parent) { 
		this.parent = parent ;
	}
 
	public ExtendBinding getParent(){
		return parent;
	}
 
	public boolean contains(Var var ) 
    {

        if ( contains1(var) ) return true ;
        if (parent == null) return false ;
        return parent.contains(var) ;
    }
	
	 public boolean isEmpty() {
	     
		 if (size() == 0 ) return true ; 
		 return false ; 
	 }
	
	 
	
	 /**
	  * Adds the sizes of every frame up to the end of the chain.
	  */
	 public int size()
	{
		int x = size1() ;
        if (parent != null) x += parent.size() ;
        return x ;
	}
	
	/**
	 * The parent's variables come first and this frame's follow, because the parent iterator is
	 * the first argument.
	 */
	public Iterator<Var> vars() 
	{
        Iterator<Var> iter = vars1() ;
        if (parent != null)
            iter = new ConcatenatedIterator<Var>(parent.vars(), iter) ;
        return iter ;
        
	}
	
	public final void add(Var var, Node node)
	{
		// Null nodes are dropped, so get never finds a stored null and a miss falls through to the
		// parent.
		if (node == null) return ;
		add1(var, node) ; 
		
    }
	
	public Node get(Var var)
	{
        Node r = get1(var) ;
        if ( r != null) return r ;
        if ( parent == null ) return null ;
        return parent.get(var) ;
    }
	
	 public void addAll(Binding other)
	    {
	       
	        // other must be an ExtendBinding, or this cast throws ClassCastException. Each node
	        // and ID is copied into this frame, and add and addID skip any null node or zero ID.
	        ExtendBinding b = (ExtendBinding)other;
	        
	        Iterator<Var> iter = b.vars() ;
	        while(iter.hasNext()){
	        	
	        	Var v = iter.next();
	        	Node n = b.get(v);
	        	int id = b.getID(v);
	        	
	        	this.add(v, n);
	        	this.addID(v, id);
	            
			}
	        
	    }
	 
	
	public void addID(Var var, int id) 
	{
		// 0 means "no ID", so storing it would look the same as having nothing stored.
		if (id == 0) return ;
		addID1(var, id) ; 
		
    }
	
	public int getID(Var var)
	{
        int nodeid = getID1(var) ;
        // A zero means there is no ID in this frame, so the search moves up the chain. For
        // example, an ID of 7 on the parent is returned when this frame has none.
        if ( nodeid != 0) return nodeid ;
        if ( parent == null ) return 0 ;
        if ( parent instanceof ExtendBinding ) return parent.getID(var) ;
        return 0 ;
    }
	
	protected abstract int size1();
	protected abstract boolean contains1(Var var);
	protected abstract Iterator<Var> vars1() ;
	protected abstract void add1(Var var, Node node) ;
    protected abstract Node get1(Var var) ;
    protected abstract void addID1(Var var, int id) ;
    protected abstract int getID1(Var var);
    
    /**
     * Equal here means the same size and, for each variable of bind1, either no ID on either side
     * or the same ID on both; nodes are not compared.
     */
    public static boolean equals(ExtendBinding bind1, ExtendBinding bind2)
    {
    	
    	if (bind1.size() != bind2.size() ) return false ;

    	
        Iterator<Var> iter1 = bind1.vars() ;
        
        while ( iter1.hasNext() )
        {
        	Var var = iter1.next() ;
        	int nodeID1=bind1.getID(var);
			int nodeID2 = bind2.getID(var);

			// A variable with no ID on either side does not affect the result.
			if ( nodeID1 == 0 && nodeID2 ==0)
			{
				continue;
			}
			
			if (nodeID1 == 0 ) return false ;
			if (nodeID2 == 0 ) return false ;
            if ( nodeID1 != nodeID2 ) return false ;
            
        }
    
        return true ;
    }
 
}
