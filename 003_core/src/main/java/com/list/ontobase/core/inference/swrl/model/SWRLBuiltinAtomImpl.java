/*
 * Gives built-in atoms a shared way to evaluate and print themselves. satisfied replaces each
 * variable argument with the node bound to it, found by passing the binding's ID to the
 * repository. It then hands the resolved list, in the original order, to the subclass's
 * isSatisfied. toString writes the atom as name(arg, ...). In that text, URIs are in angle
 * brackets, blank nodes carry a _: prefix, and literals are in single quotes with any datatype
 * after ^^.
 */
package com.list.ontobase.core.inference.swrl.model;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.ArrayList;
import java.util.List;

public abstract class SWRLBuiltinAtomImpl extends SWRLBuiltinAtom {

	public SWRLBuiltinAtomImpl(String name) throws CoreException {
		super(name);
	}

	/**
	 * Nodes that are not variables come back unchanged, so constants pass straight through.
	 */
	protected Node convertVar(final RepositoryService repository,
      final ReteBinding bindings, final Node n) 
			throws CoreException {
		if(Var.isVar(n)) {
		  return repository.getNode(bindings.getID(((Var) n)));
		} else {
			return n;
		}
	}
	
	@Override
	public boolean satisfied(final RepositoryService repository,
                           final ReteBinding bindings) throws CoreException
  {
		final List<Node> argsValue = new ArrayList<Node>();
		for (Node arg : args) {
			final Node n = convertVar(repository, bindings, arg);
			// A variable that resolves to no node stops evaluation with a CoreException, so
			// isSatisfied never sees a null argument.
			if (n == null) {
				throw new CoreException("SWRLBuiltinAtomImpl Var is null");
			}
			argsValue.add(n);
		}
		return isSatisfied(argsValue);
	}
	
  private String nodeToString(Node node) {
    if (node.isURI()) {
      return "<" + node.toString() + ">";
    } else if (node.isBlank()) {
      return "_:" + node.getBlankNodeLabel();
    } else if (node.isLiteral()) {
      String lit = null;
      String dtURI = node.getLiteralDatatypeURI();
      if (dtURI == null) {
        if (node.getLiteralIsXML())
        {
          lit = "'" + node.getIndexingValue().toString() + "'";
        }
        else
        {
          lit = "'" + node.getIndexingValue().toString() + "'";
        }
      } else {
        lit = "'" + node.getIndexingValue().toString();
        lit = lit + "^^" + dtURI+ "'";
      }
      return lit;
    }
    return node.toString();
  }
  
  @Override
  public  String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(name);
    sb.append("(");
    for (int i = 0; i < args.size(); i++)
    {
      sb.append(nodeToString(args.get(i)));
      // The separator is left out after the last argument, so two arguments print as name(a, b).
      if (i != (args.size() - 1)) sb.append(", ");
    }
    sb.append(")");
    return sb.toString();
  }
}
