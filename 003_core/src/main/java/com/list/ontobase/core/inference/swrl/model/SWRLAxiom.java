/*
 * Holds an ordered list of Jena triples that are kept as axioms. Callers fill it with append and
 * take entries out with remove. The list can be read back directly, counted, or printed with one
 * "axiom <triple>" line per entry.
 */
package com.list.ontobase.core.inference.swrl.model;

import com.hp.hpl.jena.graph.Triple;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * SWRL axiom container.
 * 
 */
public class SWRLAxiom
{

  private List<Triple> axioms;

  public SWRLAxiom()
  {
    axioms = new ArrayList<Triple>();
  }

  public void append(Triple atom)
  {
    axioms.add(atom);
  }

  public void remove(Triple atom)
  {
    // Removes only the first triple equal to the argument; other equal triples stay in the list.
    axioms.remove(atom);
  }

  public List<Triple> getAxiomList()
  {
    // Returns the internal list itself, so changes made through it change this container.
    return axioms;
  }

  public int count()
  {
    return axioms.size();
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (Triple atom : axioms)
    {
      sb.append("axiom " + atom.toString() + "\n");
    }
    return sb.toString();
  }
}
