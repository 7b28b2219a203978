package com.list.ontobase.core.inference.swrl.model;

/**
 * A single rule container.
 * 
 */
public class SWRLImp
{
  private String name;

  private SWRLAtomList body;

  private SWRLAtomList head;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public SWRLAtomList getBody()
  {
    return body;
  }

  public void setBody(SWRLAtomList body)
  {
    this.body = body;
  }

  public SWRLAtomList getHead()
  {
    return head;
  }

  public void setHead(SWRLAtomList head)
  {
    this.head = head;
  }

  /**
   * Compare two SWRLImp contents
   * 
   * @param i2 SWRLImp
   * @return If two SWRLImp have same contents
   */
  public boolean equalContents(SWRLImp i2)
  {
    // The name is not compared, only body and head; either one being null throws.
    if (body.equalContents(i2.body) && head.equalContents(i2.head))
      return true;
    return false;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("[" + name + " ");
    sb.append(body.toString());
    sb.append(" -> ");
    String headStr = head.toString();
    // The " ^ " that joins head atoms becomes " , "; a '^' inside a literal or URI stays.
    headStr = headStr.replace(" ^ ", " , ");
    sb.append(headStr + "]");
    return sb.toString();
  }
}
