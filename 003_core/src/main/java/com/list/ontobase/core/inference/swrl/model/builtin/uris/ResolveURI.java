/*
 * Implements the SWRL builtin "resolveURI". isSatisfied reads the value, base and relative parts
 * by position, requires all three to be string literals, parses base and relative with
 * java.net.URI, resolves one against the other and compares the ASCII result with the value.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.uris;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Builtin that holds when the first argument equals the relative part resolved against the base, as one
 * URI string.
 */
public class ResolveURI extends SWRLBuiltinAtomImpl {

	/**
	 * Argument order sets positions 0 (value), 1 (base) and 2 (relative).
	 */
	public ResolveURI(Node valueNode, Node baseNode, Node relativeNode) throws CoreException {
		super("resolveURI");
		this.addArgument(valueNode);
		this.addArgument(baseNode);
		this.addArgument(relativeNode);
	}

	public ResolveURI(List<Node> args) throws CoreException {
		super("resolveURI");
        this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node valueNode = argsValue.get(0);
		Node baseNode = argsValue.get(1);
		Node relativeNode = argsValue.get(2);
		
		// Any argument that is not a string literal makes the builtin false.
		if(NodeUtil.isString(valueNode) && NodeUtil.isString(baseNode) && NodeUtil.isString(relativeNode)) {
			String value = (String) valueNode.getLiteralValue();
			String base = (String) baseNode.getLiteralValue();
			String relative  = (String) relativeNode.getLiteralValue();
			
			String uriString = null;
			try {
				URI baseUri = new URI(base);
				URI relativeUri = new URI(relative);
				
				// The relative part is resolved against the base
		        uriString = baseUri.resolve(relativeUri).toASCIIString();
	        } catch(URISyntaxException e) {
	        	// A base or relative string that cannot be parsed makes the builtin false.
	        	return false;
	        }
			
			return value.equals(uriString);
		}else {
			return false;
		}
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		// The clone shares this atom's argument list.
		return new ResolveURI(this.args);
	}

}
