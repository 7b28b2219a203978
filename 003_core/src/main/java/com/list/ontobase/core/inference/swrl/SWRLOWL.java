/*
 * Declares an empty public class with no fields or methods.
 */
package com.list.ontobase.core.inference.swrl;

public class SWRLOWL {
}
