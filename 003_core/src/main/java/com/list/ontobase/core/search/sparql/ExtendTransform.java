/*
 * Rewrites an algebra tree so that a join whose two sides are both basic graph patterns becomes a
 * single basic graph pattern; every other join is copied in the usual way.
 */
package com.list.ontobase.core.search.sparql;

import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.TransformCopy;
import com.hp.hpl.jena.sparql.algebra.op.OpBGP;
import com.hp.hpl.jena.sparql.algebra.op.OpJoin;
import com.hp.hpl.jena.sparql.core.BasicPattern;

public class ExtendTransform extends TransformCopy {
	@Override
	public Op transform(OpJoin opJoin, Op left, Op right) {
		if (left instanceof OpBGP && right instanceof OpBGP) {
			OpBGP leftOp = (OpBGP) left;
			OpBGP rightOp = (OpBGP) right;
			BasicPattern leftBP = leftOp.getPattern();
			BasicPattern rightBP = rightOp.getPattern();
			// The left triples come first, then the right ones: left {t1, t2} and right {t3} give
			// {t1, t2, t3}.
			BasicPattern newBP = new BasicPattern(leftBP);
			newBP.addAll(rightBP);
			OpBGP op = new OpBGP(newBP);
			// super.transform returns the merged BGP node, which replaces the whole join in the
			// tree.
			return super.transform(op);
		}
		return super.transform(opJoin, left, right);
	}
}
