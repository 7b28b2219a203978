/*
 * A query binding that also stores an integer ID for each variable, next to its node.
 */
package com.list.ontobase.core.search.sparql.ext.bind;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

public  interface ExtendBinding extends Binding{
	public void addID(Var var, int id) ;
	public int getID(Var var) ;
}
