/*
 * Holds when the first string literal equals the concatenation, in order, of all the remaining
 * string arguments. Unlike the fixed-arity atoms, it accepts any number of values of at least two.
 * If any value is not a string, the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class StringConcat extends SWRLBuiltinAtomImpl {

	public StringConcat(Node arg1, List<Node> arg2) throws CoreException {
		super("stringConcat");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public StringConcat(List<Node> args) throws CoreException {
		super("stringConcat");
		this.args = args;
	}

	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		// Fewer than two values cannot form "result equals parts", so the atom is false rather
		// than failing on get(0).
		int size = argsValue.size();
		if ( size < 2 )
		    return false;
		    
		for ( int i = 0; i < argsValue.size(); i++ ) {
		    Node n = argsValue.get(i);
		    if ( ! NodeUtil.isString(n) )
		        return false;		    
		}
		
		String d1 = (String)argsValue.get(0).getLiteralValue();
    	
		StringBuffer sb = new StringBuffer();
		// Example: "abc", "a", "bc" holds. With exactly two values, the first must equal the
		// second.
		for ( int i = 1; i < argsValue.size(); i++ ){
		    String d = (String)argsValue.get(i).getLiteralValue();
			sb.append(d);
		}
		
		return d1.equals(sb.toString());
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new StringConcat(args);
	}

}
