/*
 * Stand-in for the outside licence library, which can't be had here. It holds no key and no way
 * to make one: every key is refused, so the daemon's licence check stays in force.
 */
package kr.co.topquadrant.common.auth;

import kr.co.topquadrant.common.util.ProductID;

public class ValidationKey {

	private final ProductID product;

	public ValidationKey(ProductID product) {
		this.product = product;
	}

	/**
	 * Always false: the licence server can't be reached from this stand-in.
	 */
	public boolean validation(String key) {
		return false;
	}
}
