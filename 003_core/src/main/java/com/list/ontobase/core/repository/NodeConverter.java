/*
 * Declares conversions from a Jena graph node plus a type byte into bytes, and from a byte range
 * back into a node.
 */
package com.list.ontobase.core.repository;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;

public abstract interface NodeConverter
{
  public abstract byte[] toNormalize(byte type, Node node)
    throws CoreException;
  
  public abstract byte[] toByte(byte type, Node node)
    throws CoreException;
  
  public abstract Node toNode(byte[] data, int off, int len)
    throws CoreException;
}
