/*
 * Binding that maps query variables to integer IDs. It may have a parent binding and carries join
 * IDs, which can be added one at a time or as a list.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.sparql.core.Var;

import java.util.Iterator;
import java.util.List;

public interface ReteBinding {
	public ReteBinding getParent();

	public boolean contains(Var var);

	public boolean isEmpty();

	public int size();

	public Iterator<Var> vars();

	public void addID(Var var, int id);

	public int getID(Var var);

	public void addJoinInformation(int joinID);

	public void addJoinInformation(List<Integer> joinInfo);

	public List<Integer> getJoinInformation();
}
