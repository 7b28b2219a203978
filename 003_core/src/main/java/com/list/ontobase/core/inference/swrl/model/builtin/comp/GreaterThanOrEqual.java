/*
 * Greater-than-or-equal built-in that holds when the first bound argument is not smaller than the
 * second, for two numbers or two instants. Other argument kinds and any comparison exception give
 * false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.comp;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinComparison;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class GreaterThanOrEqual extends SWRLBuiltinComparison {

  public GreaterThanOrEqual(Node arg1, Node arg2) throws CoreException {
    super("greaterThanOrEqual");
    addArgument(arg1);
    addArgument(arg2);
  }
  
  public GreaterThanOrEqual(List<Node> args) throws CoreException {
    super("greaterThanOrEqual");
    this.args = args;
  }
  
  @Override
  public boolean isSatisfied(List<Node> argsValue) throws CoreException {
    // Only the first two values are read. A list with fewer than two throws
    // IndexOutOfBoundsException, which is outside the try and reaches the caller.
    Node n1 = argsValue.get(0);
    Node n2 = argsValue.get(1);
    try {
      if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2)) {
        // Float and double are compared as doubles, so a float 0.1 (widened to
        // 0.10000000149011612) counts as greater than or equal to the double 0.1.
        if (compareNumbers(n1, n2) >= 0) {
          return true;
        } else {
          return false;
        }
      } else if (NodeUtil.isInstant(n1) && NodeUtil.isInstant(n2)) {
        if (compareInstants(n1, n2) >= 0) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public SWRLBuiltinAtom createCloneInstance() throws CoreException {
    return new GreaterThanOrEqual(args);
  }

}
