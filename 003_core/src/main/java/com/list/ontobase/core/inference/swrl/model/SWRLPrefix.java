package com.list.ontobase.core.inference.swrl.model;

import com.hp.hpl.jena.shared.impl.PrefixMappingImpl;

/**
 * 
 * The prefix map of a rule file ("prefix rdfs: <...>").
 * 
 */
public class SWRLPrefix extends PrefixMappingImpl
{
}
