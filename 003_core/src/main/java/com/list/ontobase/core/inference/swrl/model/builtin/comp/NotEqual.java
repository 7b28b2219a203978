/*
 * Inequality built-in that mirrors Equal: numbers compare by value, dates and durations through
 * compareInstants, and other nodes through negated Node.sameValueAs. The catch turns any
 * comparison failure into false rather than true.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.comp;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinComparison;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class NotEqual extends SWRLBuiltinComparison {

  public NotEqual(Node arg1, Node arg2) throws CoreException {
    super("notEqual");
    addArgument(arg1);
    addArgument(arg2);
  }
  
  public NotEqual(List<Node> args) throws CoreException {
    super("notEqual");
    this.args = args;
  }
  
  @Override
  public boolean isSatisfied(List<Node> argsValue) throws CoreException {
    Node n1 = argsValue.get(0);
    Node n2 = argsValue.get(1);
    try {
      if (NodeUtil.isNumeric(n1)) { // TODO: what if the type of n1 and n2 are different numbers ??? need to do.
        // Only the first argument is tested for being numeric. Integer 2 and BigDecimal 2.0
        // compare to 0, so the atom fails, while 2 and 3 give a nonzero result and it holds.
        if (compareNumbers(n1, n2) != 0) {
          return true;
        } else {
          return false;
        }
      } else if (NodeUtil.isInstant(n1) && NodeUtil.isInstant(n2)) {
        if (compareInstants(n1, n2) != 0) {
          return true;
        } else {
          return false;
        }
      } else {
        return !n1.sameValueAs(n2);
      }
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public SWRLBuiltinAtom createCloneInstance() throws CoreException {
    return new NotEqual(args);
  }

}
