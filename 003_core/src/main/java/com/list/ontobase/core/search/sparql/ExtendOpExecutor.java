/*
 * Evaluates a SPARQL algebra tree by turning each operator into a chain of query iterators: each
 * execute overload runs its sub-operators through executeOp and wraps the resulting iterator in an
 * Extend* iterator class. The one piece of shared state is a stack of OpOrder nodes.
 * execute(OpOrder) pushes its node before running its sub-operator and pops it afterwards, so a
 * basic graph pattern evaluated underneath can see the innermost enclosing ORDER BY. After the
 * sub-operator runs, its iterator is checked for the ExtendSort interface so an order it already
 * reports can be reused instead of sorting again. Binary operators evaluate the left side on the
 * incoming bindings and the right side on a fresh root iterator.
 */
package com.list.ontobase.core.search.sparql;

import com.hp.hpl.jena.query.QueryExecException;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.ARQNotImplemented;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.op.OpAssign;
import com.hp.hpl.jena.sparql.algebra.op.OpBGP;
import com.hp.hpl.jena.sparql.algebra.op.OpConditional;
import com.hp.hpl.jena.sparql.algebra.op.OpDatasetNames;
import com.hp.hpl.jena.sparql.algebra.op.OpDiff;
import com.hp.hpl.jena.sparql.algebra.op.OpDisjunction;
import com.hp.hpl.jena.sparql.algebra.op.OpDistinct;
import com.hp.hpl.jena.sparql.algebra.op.OpExt;
import com.hp.hpl.jena.sparql.algebra.op.OpExtend;
import com.hp.hpl.jena.sparql.algebra.op.OpFilter;
import com.hp.hpl.jena.sparql.algebra.op.OpGraph;
import com.hp.hpl.jena.sparql.algebra.op.OpGroup;
import com.hp.hpl.jena.sparql.algebra.op.OpJoin;
import com.hp.hpl.jena.sparql.algebra.op.OpLabel;
import com.hp.hpl.jena.sparql.algebra.op.OpLeftJoin;
import com.hp.hpl.jena.sparql.algebra.op.OpList;
import com.hp.hpl.jena.sparql.algebra.op.OpMinus;
import com.hp.hpl.jena.sparql.algebra.op.OpNull;
import com.hp.hpl.jena.sparql.algebra.op.OpOrder;
import com.hp.hpl.jena.sparql.algebra.op.OpPath;
import com.hp.hpl.jena.sparql.algebra.op.OpProcedure;
import com.hp.hpl.jena.sparql.algebra.op.OpProject;
import com.hp.hpl.jena.sparql.algebra.op.OpPropFunc;
import com.hp.hpl.jena.sparql.algebra.op.OpQuadPattern;
import com.hp.hpl.jena.sparql.algebra.op.OpReduced;
import com.hp.hpl.jena.sparql.algebra.op.OpSequence;
import com.hp.hpl.jena.sparql.algebra.op.OpService;
import com.hp.hpl.jena.sparql.algebra.op.OpSlice;
import com.hp.hpl.jena.sparql.algebra.op.OpTable;
import com.hp.hpl.jena.sparql.algebra.op.OpTopN;
import com.hp.hpl.jena.sparql.algebra.op.OpTriple;
import com.hp.hpl.jena.sparql.algebra.op.OpUnion;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterRoot;
import com.hp.hpl.jena.sparql.engine.main.OpExecutor;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprList;
import com.hp.hpl.jena.sparql.procedure.ProcEval;
import com.hp.hpl.jena.sparql.procedure.Procedure;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterAssign;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterDiff;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterDistinct;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterFilterExpr;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterGraph;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterGroup;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterJoin;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterLeftJoin;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterMinus;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterNullIterator;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterOptionalIndex;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterOrderSort;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterPath;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterProcedure;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterProject;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterProject2;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterReduced;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterService;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterSlice;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterSort;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterUnion;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIteratorWrapper;
import com.list.ontobase.core.search.sparql.ext.iter.bgp.ExtendBGPIterator;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.openjena.atlas.logging.Log;

public class ExtendOpExecutor extends OpExecutor {

	/**
	 * When true, each execute overload prints its operator name to standard output before doing
	 * anything else.
	 */
	private boolean debug = false;
	/**
	 * Enclosing OpOrder nodes of the operator being executed, innermost on top; only
	 * execute(OpOrder) pushes and pops it.
	 */
	private Stack<OpOrder> stack = new Stack<OpOrder>();

	public ExtendOpExecutor(ExecutionContext execCxt) {
		super(execCxt);
	}

	/**
	 * Hands a non-empty basic pattern to ExtendBGPIterator together with the innermost enclosing
	 * OpOrder, or null when no ORDER BY is being executed above it.
	 */
	protected QueryIterator execute(OpBGP opBGP, QueryIterator input) {
		if (debug) {
			System.out.println("OpBGP");
		}
		OpOrder opOrder = null;

		if (stack.size() > 0) {
			opOrder = stack.peek();
		}

		BasicPattern pattern = opBGP.getPattern();

		// An empty pattern matches every incoming binding unchanged, so the input iterator itself
		// is the result.
		if (pattern.isEmpty())
			return input;

		return new ExtendBGPIterator(execCxt, input, pattern, opOrder);
	}

	protected QueryIterator execute(OpTriple opTriple, QueryIterator input) {
		if (debug) {
			System.out.println("OpTriple");
		}
		// Run as a one-triple BGP so it gets the same ordering hint from the stack as any other
		// pattern.
		return execute(opTriple.asBGP(), input);
	}

	protected QueryIterator execute(OpOrder opOrder, QueryIterator input) {
		if (debug) {
			System.out.println("OpOrder");
		}
		// The push must come before executeOp and the pop after it, so only BGPs inside this
		// sub-tree see these sort conditions.
		stack.push(opOrder);
		QueryIterator qIter = executeOp(opOrder.getSubOp(), input);
		stack.pop();
		// A sub-iterator implementing ExtendSort reports which sort conditions its output already
		// satisfies; null means nothing is known, so a full sort on all conditions is applied.
		if (qIter instanceof ExtendSort) {
			List<SortCondition> orders = ((ExtendSort) qIter).getOrders();
			if (orders == null)
				return new ExtendQueryIterSort(qIter, opOrder.getConditions(),
						execCxt);
			// Keep the order already delivered by the sub-iterator and sort
			// again from the first condition that differs on.
			List<SortCondition> conditions = opOrder.getConditions();
			boolean differ = false;
			// Example: conditions [?a, ?b, ?c] and orders [?a, ?x]. At i=0 the conditions match
			// and nothing is added; at i=1 they differ, so qIter is wrapped in an order sort on
			// ?b; since differ stays true, i=2 wraps again on ?c. If orders starts with all of ?a,
			// ?b and ?c, no wrapper is added and the sub-iterator is returned as is.
			for (int i = 0; i < conditions.size(); i++) {
				SortCondition condition = conditions.get(i);
				SortCondition order;
				if (differ || orders.size() <= i
						|| !(order = orders.get(i)).equals(condition)) {
					differ = true;
					qIter = new ExtendQueryIterOrderSort(execCxt, qIter,
							condition);
				}
			}
			return qIter;
		}
		// A sub-iterator without order information gets a full sort on all conditions.
		return new ExtendQueryIterSort(qIter, opOrder.getConditions(), execCxt);
	}
	/**
	 * Same as execute(OpExtend) except that the last argument to ExtendQueryIterAssign is false
	 * instead of true; both evaluate the sub-operator first and then add the variable expressions.
	 */
	protected QueryIterator execute(OpAssign opAssign, QueryIterator input) {
		if (debug) {
			System.out.println("OpAssign");
		}
		QueryIterator qIter = executeOp(opAssign.getSubOp(), input);
		qIter = new ExtendQueryIterAssign(qIter, opAssign.getVarExprList(), execCxt,
				false);
		return qIter;
	}

	protected QueryIterator execute(OpExtend opExtend, QueryIterator input) {
		if (debug) {
			System.out.println("OpExtend");
		}
		QueryIterator qIter = executeOp(opExtend.getSubOp(), input);
		qIter = new ExtendQueryIterAssign(qIter, opExtend.getVarExprList(), execCxt, true);
		return qIter;
	}

	protected QueryIterator execute(OpFilter opFilter, QueryIterator input) {
		if (debug) {
			System.out.println("OpFilter");
		}
		ExprList exprs = opFilter.getExprs();
		Op base = opFilter.getSubOp();
		QueryIterator iter = executeOp(base, input);
		// Each expression becomes its own wrapper, so a list of three expressions yields three
		// nested filters, with the first expression innermost.
		for (Expr expr : exprs) {
			iter = new ExtendQueryIterFilterExpr(iter, expr, execCxt);
		}
		return iter;
	}

	protected QueryIterator execute(OpNull opNull, QueryIterator input) {
		if (debug) {
			System.out.println("OpNull");
		}
		// The input is handed to the null iterator before it is closed, so this order must be
		// kept.
		QueryIterator qIter = new ExtendQueryIterNullIterator(execCxt, input);
		input.close();
		return qIter;
	}
	
	protected QueryIterator execute(OpSlice opSlice, QueryIterator input) {
		if (debug) {
			System.out.println("OpSlice");
		}
		// The sub-operator is fully wrapped first, so start and length apply to its final rows,
		// after any sort.
		QueryIterator qIter = executeOp(opSlice.getSubOp(), input);
		qIter = new ExtendQueryIterSlice(qIter, opSlice.getStart(),
				opSlice.getLength(), execCxt);
		return qIter;
	}
	
	protected QueryIterator execute(OpTopN opTop, QueryIterator input) {
		if (debug) {
			System.out.println("OpTopN");
		}
		// Rewritten as an ORDER BY inside a slice from offset 0 with the limit as length, so it
		// passes through execute(OpSlice) and execute(OpOrder) and gets the same ordering hints; a
		// limit of 10 keeps rows 0 to 9.
		OpOrder opOrder = new OpOrder(opTop.getSubOp(), opTop.getConditions());
		OpSlice opSlice = new OpSlice(opOrder, 0, opTop.getLimit());
		return executeOp(opSlice, input);
	}

	protected QueryIterator execute(OpDistinct opDistinct, QueryIterator input) {
		if (debug) {
			System.out.println("OpDistinct");
		}
		QueryIterator qIter = executeOp(opDistinct.getSubOp(), input);
		qIter = new ExtendQueryIterDistinct(qIter, execCxt);
		return qIter;
	}

	protected QueryIterator execute(OpReduced opReduced, QueryIterator input) {
		if (debug) {
			System.out.println("OpReduced");
		}
		QueryIterator qIter = executeOp(opReduced.getSubOp(), input);
		qIter = new ExtendQueryIterReduced(qIter, execCxt);
		return qIter;
	}

	protected QueryIterator execute(OpProject opProject, QueryIterator input) {
		if (debug) {
			System.out.println("OpProject");
		}
		// On the root input, the sub-operator is run here and then projected. On any other input,
		// ExtendQueryIterProject2 is given the operator itself and this executor instead of an
		// already evaluated sub-iterator.
		if (input instanceof QueryIterRoot) {
			QueryIterator qIter = executeOp(opProject.getSubOp(), input);
			qIter = new ExtendQueryIterProject(qIter, opProject.getVars(), execCxt);
			return qIter;
		}
		return new ExtendQueryIterProject2(opProject, input, this, execCxt);
	}

	protected QueryIterator execute(OpPath opPath, QueryIterator input) {
		if (debug) {
			System.out.println("OpPath");
		}
		// The path is evaluated directly against the input; no sub-operator is run through
		// executeOp here.
		return new ExtendQueryIterPath(opPath.getTriplePath(), input, execCxt);
	}

	protected QueryIterator execute(OpLabel opLabel, QueryIterator input) {
		if (debug) {
			System.out.println("OpLabel");
		}
		// A label without a sub-operator passes the input through unchanged.
		if (!opLabel.hasSubOp())
			return input;
		return executeOp(opLabel.getSubOp(), input);
	}

	protected QueryIterator execute(OpList opList, QueryIterator input) {
		if (debug) {
			System.out.println("OpList");
		}
		return executeOp(opList.getSubOp(), input);
	}

	protected QueryIterator execute(OpQuadPattern quadPattern,
			QueryIterator input) {
		if (debug) {
			System.out.println("OpQuadPattern");
		}
		// A default-graph pattern becomes a plain BGP only when the active graph is the very
		// object returned as the dataset's default graph; this is a reference comparison, so an
		// equal but distinct graph object takes the OpGraph path below.
		if (quadPattern.isDefaultGraph()
				&& execCxt.getActiveGraph() == execCxt.getDataset()
						.getDefaultGraph()) {
			OpBGP opBGP = new OpBGP(quadPattern.getBasicPattern());
			return execute(opBGP, input);
		}
		// The union-graph case only logs a warning and then continues down the general OpGraph
		// path.
		if (Quad.isUnionGraph(quadPattern.getGraphNode())) {
			Log.warn(this,
					"Not implemented yet: quad/union default graph in general OpExecutor");
		}

		OpBGP opBGP = new OpBGP(quadPattern.getBasicPattern());
		OpGraph op = new OpGraph(quadPattern.getGraphNode(), opBGP);
		return execute(op, input);
	}

	protected QueryIterator execute(OpGraph opGraph, QueryIterator input) {
		if (debug) {
			System.out.println("OpGraph");
		}
		// The graph iterator gets the whole OpGraph and the input; its sub-operator is not
		// evaluated here.
		return new ExtendQueryIterGraph(input, opGraph, execCxt);
	}

	protected QueryIterator execute(OpService opService, QueryIterator input) {
		if (debug) {
			System.out.println("OpService");
		}
		return new ExtendQueryIterService(input, opService, execCxt);
	}

	protected QueryIterator execute(OpExt opExt, QueryIterator input) {
		if (debug) {
			System.out.println("OpExt");
		}
		try {
			// The extension operator evaluates itself. A null result and an
			// UnsupportedOperationException both end in the QueryExecException below, naming the
			// operator.
			QueryIterator qIter = opExt.eval(input, execCxt);
			if (qIter != null) {
				List<SortCondition> orders = null;
				// The wrapper gets the input's sort conditions when the input reports them through
				// ExtendSort, and null otherwise.
				if (input instanceof ExtendSort) {
					orders = ((ExtendSort) input).getOrders();
				}
				return new ExtendQueryIteratorWrapper(qIter, orders);
			}
		} catch (UnsupportedOperationException e) {
			// Reported as unsupported below.
		}
		throw new QueryExecException("Encountered unsupported OpExt: "
				+ opExt.getName());
	}

	protected QueryIterator execute(OpProcedure opProc, QueryIterator input) {
		if (debug) {
			System.out.println("OpProcedure");
		}
		// The procedure is built before the sub-operator is evaluated, and the two are then
		// combined in ExtendQueryIterProcedure; execute(OpPropFunc) follows the same steps.
		Procedure procedure = ProcEval.build(opProc, execCxt);
		QueryIterator qIter = executeOp(opProc.getSubOp(), input);
		return new ExtendQueryIterProcedure(qIter, procedure, execCxt);
	}

	protected QueryIterator execute(OpPropFunc opPropFunc, QueryIterator input) {
		if (debug) {
			System.out.println("OpPropFunc");
		}
		Procedure procedure = ProcEval.build(opPropFunc.getProperty(),
				opPropFunc.getSubjectArgs(), opPropFunc.getObjectArgs(),
				execCxt);
		QueryIterator qIter = executeOp(opPropFunc.getSubOp(), input);
		return new ExtendQueryIterProcedure(qIter, procedure, execCxt);
	}

	protected QueryIterator execute(OpGroup opGroup, QueryIterator input) {
		if (debug) {
			System.out.println("OpGroup");
		}
		QueryIterator qIter = executeOp(opGroup.getSubOp(), input);
		qIter = new ExtendQueryIterGroup(qIter, opGroup.getGroupVars(),
				opGroup.getAggregators(), execCxt);
		return qIter;
	}

	protected QueryIterator execute(OpSequence opSequence, QueryIterator input) {
		if (debug) {
			System.out.println("OpSequence");
		}
		QueryIterator qIter = input;
		// Each element runs on the previous element's output, so elements A, B, C give C over B
		// over A over the input; an empty sequence returns the input.
		for (Iterator<Op> iter = opSequence.iterator(); iter.hasNext();) {
			Op sub = (Op) iter.next();
			qIter = executeOp(sub, qIter);
		}
		return qIter;
	}

	protected QueryIterator execute(OpDatasetNames dsNames, QueryIterator input) {
		if (debug) {
			System.out.println("OpDatasetNames");
		}
		// Listing dataset graph names is not supported by this executor and always throws.
		throw new ARQNotImplemented("Not implemented");
	}

	protected QueryIterator execute(OpDiff opDiff, QueryIterator input) {
		if (debug) {
			System.out.println("OpDiff");
		}
		QueryIterator left = executeOp(opDiff.getLeft(), input);
		// The right side starts from a fresh root(), independent of the incoming bindings;
		// execute(OpJoin), execute(OpLeftJoin) and execute(OpMinus) split the work the same way.
		QueryIterator right = executeOp(opDiff.getRight(), root());
		return new ExtendQueryIterDiff(left, right, execCxt);
	}

	protected QueryIterator execute(OpConditional opCondition, QueryIterator input) {
		if (debug) {
			System.out.println("OpConditional");
		}
		QueryIterator left = executeOp(opCondition.getLeft(), input);
		// Only the left side is evaluated here; the right operator is handed over unevaluated.
		QueryIterator qIter = new ExtendQueryIterOptionalIndex(left,
				opCondition.getRight(), execCxt);
		return qIter;
	}

	protected QueryIterator execute(OpUnion opUnion, QueryIterator input) {
		if (debug) {
			System.out.println("OpUnion");
		}
		// The operand list comes from flattenUnion, and the operands are passed unevaluated,
		// together with the input, to ExtendQueryIterUnion.
		List<Op> operands = flattenUnion(opUnion);
		return new ExtendQueryIterUnion(input, operands, execCxt);
	}

	protected QueryIterator execute(OpDisjunction opDisjunction,
			QueryIterator input) {
		if (debug) {
			System.out.println("OpDisjunction");
		}
		// Unlike execute(OpUnion), the elements are passed on as they are, without flattening.
		QueryIterator cIter = new ExtendQueryIterUnion(input,
				opDisjunction.getElements(), execCxt);
		return cIter;
	}

	protected QueryIterator execute(OpJoin opJoin, QueryIterator input) {
		if (debug) {
			System.out.println("OpJoin");
		}
		QueryIterator left = executeOp(opJoin.getLeft(), input);
		QueryIterator right = executeOp(opJoin.getRight(), root());
		return new ExtendQueryIterJoin(left, right, execCxt);
	}

	protected QueryIterator execute(OpLeftJoin opLeftJoin, QueryIterator input) {
		if (debug) {
			System.out.println("OpLeftJoin");
		}
		QueryIterator left = executeOp(opLeftJoin.getLeft(), input);
		QueryIterator right = executeOp(opLeftJoin.getRight(), root());
		QueryIterator qIter = new ExtendQueryIterLeftJoin(left, right,
				opLeftJoin.getExprs(), execCxt);
		return qIter;
	}

	protected QueryIterator execute(OpMinus opMinus, QueryIterator input) {
		if (debug) {
			System.out.println("OpMinus");
		}
		QueryIterator left = executeOp(opMinus.getLeft(), input);
		QueryIterator right = executeOp(opMinus.getRight(), root());
		return new ExtendQueryIterMinus(left, right, execCxt);
	}

	protected QueryIterator execute(OpTable opTable, QueryIterator input) {
		if (debug) {
			System.out.println("OpTable");
		}
		// Check for unit table.
		if (opTable.isJoinIdentity())
			return input;

		// On the root input, the table's own rows are the result, so the root is closed and the
		// table iterator returned; any other input is joined with the table's rows.
		if (input instanceof QueryIterRoot) {
			input.close();
			return opTable.getTable().iterator(execCxt);
		}

		QueryIterator tableIter = opTable.getTable().iterator(execCxt);
		return new ExtendQueryIterJoin(input, tableIter, execCxt);
	}
}
