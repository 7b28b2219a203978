/*
 * Query engine for datasets of type DatasetGraphImpl. Its factory accepts a query or an algebra
 * operator only for such datasets and builds the plan through an ExtendQueryEngine. Before
 * execution the operator tree goes through ARQ's standard optimizer and then through
 * ExtendTransform, which merges joins of two basic graph patterns. The factory takes part in
 * engine selection only after register has added it to ARQ's registry, and unregister takes it out
 * again.
 */
package com.list.ontobase.core.search.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.algebra.Algebra;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.Transform;
import com.hp.hpl.jena.sparql.algebra.Transformer;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.engine.Plan;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryEngineRegistry;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.main.QueryEngineMain;
import com.hp.hpl.jena.sparql.util.Context;
import com.list.ontobase.core.search.DatasetGraphImpl;

public class ExtendQueryEngine extends QueryEngineMain {

	public ExtendQueryEngine(Query query, DatasetGraph dataset, Binding input, Context context) {
		super(query, dataset, input, context);
	}

	public ExtendQueryEngine(Op op, DatasetGraph dataset, Binding input, Context context) {
		super(op, dataset, input, context);
	}
	
	@Override
	protected Op modifyOp(Op op) {
		// The optimizer runs first, so ExtendTransform works on the already rewritten tree; the
		// context comes from the superclass.
		Op optimize = Algebra.optimize(op, super.context);
		Transform transform = new ExtendTransform();
		return Transformer.transform(transform, optimize);
	}

	public static QueryEngineFactory getFactory() {
		return factory;
	}

	public static void register() {
		// The same static factory instance is added here and removed in unregister, so removal
		// finds the registered entry.
		QueryEngineRegistry.addFactory(factory);
	}

	public static void unregister() {
		QueryEngineRegistry.removeFactory(factory);
	}

	/**
	 * Shared by getFactory, register and unregister; both create methods build a new engine for
	 * each call and return only its plan.
	 */
	private static QueryEngineFactory factory = new QueryEngineFactory() {

		@Override
		public boolean accept(Query query, DatasetGraph dataset, Context context) {
			// Any dataset that is not a DatasetGraphImpl is declined, leaving it to other
			// registered engines.
			if (dataset instanceof DatasetGraphImpl)
				return true;
			return false;
		}

		@Override
		public Plan create(Query query, DatasetGraph dataset, Binding input,
				Context context) {
			QueryEngineMain engine = new ExtendQueryEngine(query, dataset,
					input, context);
			return engine.getPlan();
		}

		@Override
		public boolean accept(Op op, DatasetGraph dataset, Context context) {
			if (dataset instanceof DatasetGraphImpl)
				return true;
			return false;
		}

		@Override
		public Plan create(Op op, DatasetGraph dataset, Binding binding,
				Context context) {
			QueryEngineMain engine = new ExtendQueryEngine(op, dataset,
					binding, context);
			return engine.getPlan();
		}
	};

}
