package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

/**
 * Translate built-in.
 * 4 arguments. True if the 1st argument equals the 2nd argument with each character
 * that occurs in the 3rd argument replaced by the character at the same position in
 * the 4th argument, or removed when the 4th argument has no character at that position.
 */
public class Translate extends SWRLBuiltinAtomImpl {

	public Translate(Node arg1, Node arg2, Node arg3, Node arg4) throws CoreException {
		super("translate");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
		addArgument(arg4);
	}
	
	public Translate(final List<Node> args) throws CoreException {
		super("translate");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		Node n3 = argsValue.get(2);
		Node n4 = argsValue.get(3);
		if (NodeUtil.isString(n1) && NodeUtil.isString(n2) && NodeUtil.isString(n3) && NodeUtil.isString(n4)) {
			String d1 = (String) n1.getLiteralValue();
			String d2 = (String) n2.getLiteralValue();
			String d3 = (String) n3.getLiteralValue();
			String d4 = (String) n4.getLiteralValue();
			StringBuffer result = new StringBuffer();
			for (char c : d2.toCharArray()) {
				// Only the first position of a character in the third argument is used, so later
				// duplicates there are ignored.
				int replPos = d3.indexOf(c);
				// A character not in the third argument is copied unchanged.
				if (replPos < 0)
					result.append(c);
				else if (replPos < d4.length())
					result.append(d4.charAt(replPos));
			}
			// For "abc", "ab" and "xy" the translated string is "xyc".
			return (d1.equals(result.toString()));
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Translate(this.args);
	}

}
