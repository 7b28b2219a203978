package com.list.ontobase.core.inference.swrl.model.builtin;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class SWRLBuiltinComparison extends SWRLBuiltinAtomImpl {
  
  public SWRLBuiltinComparison(String name) throws CoreException  {
    super(name);
  }
  
  /**
   * Compare with a smallest to greatest scheme. Return < 0 if n1 is smaller than n2.
   * Return == 0 if both of them are equal. Return > 0 if n1 is greater than n2.
   * Big numbers are compared only with big numbers of the same type; otherwise
   * the values are compared as doubles or exact decimals. The order is natural order.
   * @throws CoreException the format is wrong.
   */
  protected int compareNumbers(Node n1, Node n2) throws CoreException {
    Object v1 = n1.getLiteralValue();
    Object v2 = n2.getLiteralValue();
    
    // Two big decimals compare by value, so 1.0 and 1.00 give 0 here even though their scales
    // differ.
    if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
      BigDecimal d1 = (BigDecimal) v1;
      BigDecimal d2 = (BigDecimal) v2;
      return d1.compareTo(d2);
    } else if (v1 instanceof BigInteger && v2 instanceof BigInteger) {
      BigInteger d1 = (BigInteger) v1;
      BigInteger d2 = (BigInteger) v2;
      return d1.compareTo(d2);
    } else if (v1 instanceof Float || v1 instanceof Double 
            || v2 instanceof Float || v2 instanceof Double) {
      double d1 = ((Number) v1).doubleValue();
      double d2 = ((Number) v2).doubleValue();
      // NaN is neither smaller nor equal, so a NaN on either side makes the result 1.
      return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
    } else if (v1 instanceof Integer || v1 instanceof Long
            || v2 instanceof Integer || v2 instanceof Long) {
      // Both sides are compared as exact decimals, so a BigDecimal of 2.7 is greater than the integer 2.
      BigDecimal d1 = new BigDecimal(((Number) v1).toString());
      BigDecimal d2 = new BigDecimal(((Number) v2).toString());
      return d1.compareTo(d2);
    } else {
      throw new CoreException("Not the same format. Cannot be compared.");
    } 
  }
  
  /**
   * Compare the calendar time with smallest to greatest scheme. Return < 0 if n1 is 
   * earlier than n2. Return == 0 if both of them are equal. Return > 0 if n1 is later than n2.
   * The calendar type must be the same. And the order is natural order.
   * @throws CoreException the format is wrong.
   */
  protected int compareInstants(Node n1, Node n2) throws CoreException {
    Object v1 = n1.getLiteralValue();
    Object v2 = n2.getLiteralValue();
    
    if (v1 instanceof XSDDateTime && v2 instanceof XSDDateTime) {
      XSDDateTime a = (XSDDateTime) v1;
      XSDDateTime b = (XSDDateTime) v2;
      // The result comes from the library's partial order for the two date-time values.
      return a.compare(b);
    } else if (v1 instanceof XSDDuration && v2 instanceof XSDDuration) {
      XSDDuration a = (XSDDuration) v1;
      XSDDuration b = (XSDDuration) v2;
      return a.compare(b);
    } else {
      throw new CoreException("Not the same format. Cannot be compared.");
    } 
  }
 
}
