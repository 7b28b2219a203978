/*
 * Implements the SWRL builtin "anyURI", which holds when the first argument equals a URI built
 * from six string parts: scheme, authority, port, path, query and fragment. isSatisfied reads the
 * bound values by position, adds any missing delimiter to each part, concatenates and parses them
 * with java.net.URI, then compares the ASCII form with the first value. The argument order set by
 * the constructor must match the positions isSatisfied reads.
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

public class AnyURI extends SWRLBuiltinAtomImpl {

	/**
	 * Arguments are added in the fixed order value, scheme, authority, port, path, query,
	 * fragment, which becomes positions 0 to 6.
	 */
	public AnyURI(Node valueNode, Node schemeNode, Node authorityNode, Node portNode, Node pathNode, Node queryNode, Node fragmentNode) throws CoreException {
		super("anyURI");
		this.addArgument(valueNode);
		this.addArgument(schemeNode);
		this.addArgument(authorityNode);
		this.addArgument(portNode);
		this.addArgument(pathNode);
		this.addArgument(queryNode);
		this.addArgument(fragmentNode);
	}

	public AnyURI(List<Node> args) throws CoreException {
		super("anyURI");
		// The list is stored as given, not copied, so it is shared with the caller.
		this.args = args;
	}
	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node valueNode = argsValue.get(0);
		Node schemeNode = argsValue.get(1);
		Node authorityNode = argsValue.get(2);
		Node portNode = argsValue.get(3);
		Node pathNode = argsValue.get(4);
		Node queryNode = argsValue.get(5);
		Node fragmentNode = argsValue.get(6);
		
		// If any of the seven values is not a string literal, the builtin is false rather than an
		// error.
		if(NodeUtil.isString(valueNode) && NodeUtil.isString(schemeNode) && NodeUtil.isString(authorityNode) && NodeUtil.isString(portNode) && NodeUtil.isString(pathNode) && NodeUtil.isString(queryNode) && NodeUtil.isString(fragmentNode)) {
			String value = (String) valueNode.getLiteralValue();
			String scheme = (String) schemeNode.getLiteralValue();
			String authority = (String) authorityNode.getLiteralValue();
			String port = (String) portNode.getLiteralValue();
			String path = (String) pathNode.getLiteralValue();
			String query = (String) queryNode.getLiteralValue();
			String fragment = (String) fragmentNode.getLiteralValue();
			
			// Add the missing delimiter in front of (or after) each URI component
			if(!scheme.endsWith(":")) {
				scheme += ":";
			}
			if(!authority.startsWith("//")) {
				authority = "//"+authority;
			}
			// An empty port, path, query or fragment stays empty, so no stray delimiter is added.
			if(port.length()>0 && !port.startsWith(":")) {
				port = ":" + port;
			}
			if(path.length()>0 && !path.startsWith("/")) {
				path = "/"+path;
			}
			if(query.length()>0 && !query.startsWith("?")) {
				query = "?" + query;
			}
			if(fragment.length()>0 && !fragment.startsWith("#")) {
				fragment = "#"+fragment;
			}
			
			String uriString = null;
			try {
				// toASCIIString escapes non-ASCII characters, so the value must match the escaped
				// form.
				uriString = new URI(scheme + authority + port + path + query + fragment).toASCIIString();
	        } catch(URISyntaxException e) {
	        	return false;
	        }
			// The comparison is exact and case-sensitive.
			return value.equals(uriString);
		}else {
			return false;
		}
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		// The clone reuses the same argument list rather than a copy.
		return new AnyURI(this.args);
	}

}
