package com.list.ontobase.core.inference.swrl.model;

/**
 * 
 * 
 * A root element of SWRL atomic element
 * 
 */
public interface SWRLAtom {

}
