/*
 * Built-in that holds when its two arguments are booleans with opposite values. isSatisfied reads
 * the bound values, and createCloneInstance rebuilds the atom over the same argument list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.bool;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class BooleanNot extends SWRLBuiltinAtomImpl {
  
  public BooleanNot(Node arg1, Node arg2) throws CoreException {
    super("booleanNot");
    addArgument(arg1);
    addArgument(arg2);
  }
  
  public BooleanNot(List<Node> args) throws CoreException {
    super("booleanNot");
    this.args = args;
  }

  @Override
  public boolean isSatisfied(List<Node> argsValue) throws CoreException {
    Node n1 = argsValue.get(0);
    Node n2 = argsValue.get(1);
    // If either argument is not a boolean, the atom is unsatisfied rather than raising an error;
    // true and false give true, true and true give false.
    if (NodeUtil.isBoolean(n1) && NodeUtil.isBoolean(n2)) {
      Boolean d1 = (Boolean) n1.getLiteralValue();
      Boolean d2 = (Boolean) n2.getLiteralValue();  
      return !d1.equals(d2);
    } else {
      return false;
    }
  }

  @Override
  public SWRLBuiltinAtom createCloneInstance() throws CoreException {
    return new BooleanNot(args);
  }

}
