/*
 * Classifies a Jena node by the Java class of its literal value. Every method returns false for a
 * node that is not a literal, so callers need no separate literal check.
 */
package com.list.ontobase.core.util;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;

public class NodeUtil {
	public static boolean isNumeric(Node n) {
		// True for any Number subclass the literal value is held as.
		if(n.isLiteral() && (n.getLiteralValue() instanceof Number)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isInteger(Node n) {
		// Only Integer counts. An integral value held as another Number class gives false here,
		// though isNumeric is true.
		if(n.isLiteral() && (n.getLiteralValue() instanceof Integer)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isBoolean(Node n) {
		if(n.isLiteral() && (n.getLiteralValue() instanceof Boolean)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isString(Node n) {
		if(n.isLiteral() && (n.getLiteralValue() instanceof String)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isXSDDateTime(Node n) {
		if(n.isLiteral() && (n.getLiteralValue() instanceof XSDDateTime)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isXSDDuration(Node n) {
		// Same test as the others, written in inverted form: non-literals and non-duration values
		// give false.
		if(!n.isLiteral()
				|| !(n.getLiteralValue() instanceof XSDDuration)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * True exactly when isXSDDateTime or isXSDDuration would be.
	 */
	public static boolean isInstant(Node n) {
		if(n.isLiteral()) {
			Object o = n.getLiteralValue();
			if(o instanceof XSDDateTime
					|| o instanceof XSDDuration) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
