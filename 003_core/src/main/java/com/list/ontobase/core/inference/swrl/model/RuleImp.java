package com.list.ontobase.core.inference.swrl.model;

import java.util.List;

/**
 * SWRL rule container class.
 * <p>
 * The instance of this class contains axioms and rules of a rule file.
 * 
 */
public class RuleImp
{
  /**
   * Holds the axioms parsed from a rule file.
   */
  private SWRLAxiom axiom;

  private List<SWRLImp> rules;

  public SWRLAxiom getAxiom()
  {
    return axiom;
  }

  public void setAxiom(SWRLAxiom axiom)
  {
    this.axiom = axiom;
  }

  public List<SWRLImp> getRules()
  {
    return rules;
  }

  public void setRules(List<SWRLImp> rules)
  {
    this.rules = rules;
  }

  @Override
  public String toString()
  {
    // Throws a NullPointerException if the axiom or the rules were never set.
    StringBuffer sb = new StringBuffer();
    sb.append("[Axiom]\n");
    sb.append(axiom.toString()+"\n\n");

    sb.append("[Rule]\n");
    for (SWRLImp imp : rules)
    {
      sb.append(imp.toString() + "\n");
    }
    return sb.toString();
  }
}
