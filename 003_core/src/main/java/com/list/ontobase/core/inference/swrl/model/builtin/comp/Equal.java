/*
 * Equality built-in for rules: numbers are compared by value through compareNumbers, dates and
 * durations through compareInstants, and everything else with Jena's Node.sameValueAs. Any
 * exception during comparison makes the atom unsatisfied.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.comp;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinComparison;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class Equal extends SWRLBuiltinComparison {

  public Equal(Node arg1, Node arg2) throws CoreException {
    super("equal");
    addArgument(arg1);
    addArgument(arg2);
  }
  
  public Equal(List<Node> args) throws CoreException {
    super("equal");
    this.args = args;
  }
  
  @Override
  public boolean isSatisfied(List<Node> argsValue) throws CoreException {
    Node n1 = argsValue.get(0);
    Node n2 = argsValue.get(1);
    try {
      // Only the first argument is checked for being numeric. An Integer 2 and a BigDecimal 2.0
      // both become exact decimals and compare equal, while a non-number second value makes
      // compareNumbers throw, so the result is false.
      if (NodeUtil.isNumeric(n1)) { // TODO: what if xsd:number and another type?
        if (compareNumbers(n1, n2) == 0) {
          return true;
        } else {
          return false;
        }
      } else if (NodeUtil.isInstant(n1) && NodeUtil.isInstant(n2)) {
        if (compareInstants(n1, n2) == 0) {
          return true;
        } else {
          return false;
        }
      } else {
        return n1.sameValueAs(n2);
      }
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public SWRLBuiltinAtom createCloneInstance() throws CoreException {
    return new Equal(args);
  }

}
