/*
 * Abstract base for arithmetic built-ins that turns a literal node's Java value into a BigDecimal,
 * so subclasses can compute in exact decimals.
 */
package com.list.ontobase.core.inference.swrl.model.builtin;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class SWRLBuiltinMath extends SWRLBuiltinAtomImpl {
  
  public SWRLBuiltinMath(String name) throws CoreException  {
    super(name);
  }
  
  protected BigDecimal toBigDecimal(Node n) throws CoreException {
    Object v = n.getLiteralValue();
    if (v instanceof BigDecimal) {
      return (BigDecimal)v;
    } else if (v instanceof BigInteger) {
      return new BigDecimal((BigInteger)v);
    } else if (v instanceof Float || v instanceof Double) {
      double d = ((Number) v).doubleValue();
      // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
      // 0.1000000000000000055511151231257827021181583404541015625, and NaN or infinity throws
      // NumberFormatException.
      return new BigDecimal(d);
    } else if (v instanceof Integer || v instanceof Long) {
      long d = ((Number) v).longValue();
      return new BigDecimal(d);
    } else {
      // Any other literal value, such as a string or a boolean, is rejected here.
      throw new CoreException("Not number format.");
    }
  }
  
}
