package com.list.ontobase.core.inference.swrl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * SWRL body part and head part container.
 * 
 */
public class SWRLAtomList {

  /**
   * Atoms keep their insertion order, which equalContents and toString depend on.
   */
  private List<SWRLAtom> atoms;

  public SWRLAtomList() {
    atoms = new ArrayList<SWRLAtom>();
  }

  public void append(SWRLAtom atom) {
    atoms.add(atom);
  }

  /**
   * Removes only the first atom equal to the argument.
   */
  public void remove(SWRLAtom atom) {
    atoms.remove(atom);
  }

  /**
   * Returns the live list, so changes to it change this container.
   */
  public List<SWRLAtom> getAtomList() {
    return atoms;
  }

  /**
   * Get the number of atoms in the list
   * 
   * @return The number of atoms
   */
  public int count() {
    return atoms.size();
  }

  /**
   * Compare two SWRL atom list
   * 
   * @param l2 SWRL atom list
   * @return If two atom list have same contents with same order
   */
  public boolean equalContents(SWRLAtomList l2) {
    // Compares the text forms, so atoms that print the same count as equal even if they are
    // different objects, and order matters.
    if (atoms.size() == l2.atoms.size()) {
      String str1 = atoms.toString();
      String str2 = l2.atoms.toString();
      if (str1.equals(str2))
        return true;
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < atoms.size(); i++) {
      SWRLAtom atom = atoms.get(i);
      // Atoms are joined by " ^ ", for example "A(x) ^ B(x, y)"; an empty list gives "".
      if (i != 0) {
        sb.append(" ^ ");
      }
      sb.append(atom.toString());
    }
    return sb.toString();
  }
}
