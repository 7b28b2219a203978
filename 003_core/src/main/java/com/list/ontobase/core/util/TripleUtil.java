/*
 * Tests whether the subject, predicate and object of a triple are SPARQL variables. containsVar
 * needs any one of them to be a variable, and allContainsVar needs all three.
 */
package com.list.ontobase.core.util;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;

public class TripleUtil
{

	public static boolean containsVar(Triple t)
	{
		return containsVar(t.getSubject(), t.getPredicate(), t.getObject());
	}

	public static boolean containsVar(Node s, Node p, Node o)
	{
		if (Var.isVar(s) || Var.isVar(p) || Var.isVar(o))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean allContainsVar(Triple t)
	{
		return allContainsVar(t.getSubject(), t.getPredicate(), t.getObject());
	}

	public static boolean allContainsVar(Node s, Node p, Node o)
	{
		// For the pattern ?s with a fixed predicate and ?o, containsVar gives true and this gives
		// false.
		if (Var.isVar(s) && Var.isVar(p) && Var.isVar(o))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
