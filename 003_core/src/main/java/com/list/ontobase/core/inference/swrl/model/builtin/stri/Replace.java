/*
 * Holds when the first string equals the second after each match of the third, read as a regular
 * expression, is replaced by the fourth. The replacement is built by scanning the second string
 * left to right and splicing into a working copy, re_str. All four arguments must be strings, or
 * the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;
import java.util.regex.Pattern;

public class Replace extends SWRLBuiltinAtomImpl {

	public Replace(Node arg1, Node arg2, Node arg3, Node arg4) throws CoreException {
		super("replace");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
		addArgument(arg4);
	}
	
	public Replace(List<Node> args) throws CoreException {
		super("replace");
		this.args = args;
	}

	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
    	Node n2 = argsValue.get(1);
    	Node n3 = argsValue.get(2);
    	Node n4 = argsValue.get(3);

    	if(!NodeUtil.isString(n1) || !NodeUtil.isString(n2) || !NodeUtil.isString(n3) || !NodeUtil.isString(n4))
    		return false;
    	
    	String d1 = (String)n1.getLiteralValue();
    	String d2 = (String)n2.getLiteralValue();
    	String d3 = (String)n3.getLiteralValue();
    	String d4 = (String)n4.getLiteralValue();
    	
    	// An empty second string skips the scan, so the atom holds only when the first string is
    	// also empty.
    	int sz = d2.length();
    	String str;
    	String re_str = d2;
    	int shift = 0;
    	// For each start position, try the longest substring first and replace the first one matching the pattern
    	for(int idx = 0;idx < sz;idx ++){
    		String tmp = d2.substring(idx, sz);
    		int tmp_sz = tmp.length();
    		int i = 0;
    		// Lengths run from longest down to 1, so an empty match is never tried.
    		for(;i < tmp_sz;tmp_sz--){
	            str = tmp.substring(0,tmp_sz);
	    		if(Pattern.matches(d3, str)){
	    			// idx moves to the match's last character so that the loop's increment resumes
	    			// just past it. Example: "aaXbb" with "a+" and "Y" replaces "aa" to give
	    			// "YXbb".
	    			idx += tmp_sz - 1;
	    			// Replaces only the match at this position; shift tracks the length change so far.
	    			int start = idx - tmp_sz + 1 + shift;
	    			// The fourth string is inserted as is, so "$" and "\" in it are not treated as
	    			// group references.
	    			re_str = re_str.substring(0, start) + d4 + re_str.substring(start + tmp_sz);
	    			shift += d4.length() - tmp_sz;
	    			tmp_sz = i;
	    		}
    		}
    	}
		return d1.equals(re_str);
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Replace(args);
	}
}
