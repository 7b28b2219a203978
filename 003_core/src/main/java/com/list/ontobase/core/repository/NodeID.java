/*
 * Holds four int IDs (tid, sid, pid and oid), with equality and hashing based only on sid, pid and
 * oid.
 */
package com.list.ontobase.core.repository;

public class NodeID
{
  public int tid;
  public int sid;
  public int pid;
  public int oid;

  public NodeID()
  {
    this.tid = 0;
    this.sid = 0;
    this.pid = 0;
    this.oid = 0;
  }

  public NodeID(int tid, int sid, int pid, int oid) {
    this.tid = tid;
    this.sid = sid;
    this.pid = pid;
    this.oid = oid;
  }

  /**
   * tid is left out here and in equals, so two NodeIDs that differ only in tid are equal and hash
   * alike, which keeps hashCode consistent with equals.
   */
  public int hashCode()
  {
    int prime = 31;
    int result = 1;
    result = 31 * result + this.oid;
    result = 31 * result + this.pid;
    result = 31 * result + this.sid;
    return result;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    NodeID other = (NodeID)obj;
    if (this.oid != other.oid)
      return false;
    if (this.pid != other.pid)
      return false;
    if (this.sid != other.sid) {
      return false;
    }
    return true;
  }

  public String toString()
  {
    return "NodeID [sid:" + this.sid + ", pid:" + this.pid + ", oid:" + 
      this.oid + ", tid:" + this.tid + "]";
  }
}
