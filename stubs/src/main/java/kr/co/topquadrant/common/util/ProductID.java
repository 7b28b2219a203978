/*
 * Stand-in for the outside licence library, which can't be had here: only the product constant
 * that the daemon launcher hands to ValidationKey.
 */
package kr.co.topquadrant.common.util;

public enum ProductID {
	ONTOBASE
}
