/*
 * Abstract base for date built-ins that only passes the built-in name to SWRLBuiltinAtomImpl.
 */
package com.list.ontobase.core.inference.swrl.model.builtin;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;

public abstract class SWRLBuiltinDate extends SWRLBuiltinAtomImpl {
  
  public SWRLBuiltinDate(String name) throws CoreException  {
    super(name);
  }
  
}
