package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.swrl.model.SWRLAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLAtomList;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.inference.swrl.model.SWRLTripleAtom;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class implements the alpha memory for materialization.
 *
 */
public class AlphaMemoryMaterialize extends AlphaMemory {
	// variables
	
	/** beta network */
	private BetaNetwork network;
	
	/** the rule */
	private SWRLImp imp;
	
	/** the wild pattern */
	private SWRLTripleAtom wild;
	
	/** the schema pattern */
	private List<SWRLTripleAtom> schema;
	
	/** wild pattern type */
	private boolean isWildClass;
	
	/** number to identify rule name */
	private int num;
	
	// methods
	
	/** 
	 * Parse constructor.
	 * 
	 * @param network
	 * 				the beta network
	 * @param imp
	 * 				the rule
	 */
	public AlphaMemoryMaterialize(BetaNetwork network, SWRLImp imp) {
		// The alpha memory here has no pattern of its own; it only produces specialised rules, so
		// nothing is passed to the parent.
		super(null);
		this.network = network;
		this.imp = imp;
		num = 0;
		
		// Runs once here, so wild and schema are fixed for the life of this object.
		findWildPattern();
	}
	
	/**
	 * Find the wild pattern and schema pattern of a rule.
	 */
	private void findWildPattern() {
		// reset
		isWildClass = false;
		
		// find property
		List<SWRLAtom> body = imp.getBody().getAtomList();
		Set<Node> vars = new HashSet<Node>();
		// Property pass: a triple with a variable predicate becomes the wild pattern; the first
		// body atom bound to it that passes isSchema and isBindMaterialize ends the search.
		for (SWRLAtom atom : body) {
			if (atom instanceof SWRLTripleAtom) {
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				Triple t = at.getTriple();
				Node s = t.getSubject();
				Node p = t.getPredicate();
				Node o = t.getObject();
				
				// find vars
				if (Var.isVar(s))
					vars.add(s);
				if (Var.isVar(p))
					vars.add(p);
				if (Var.isVar(o))
					vars.add(o);
				
				// set the wild pattern
				if (isWildProperty(t)) {
					wild = at;
					isWildClass = false;
				}
				
				// find schema pattern
				if (wild != null) {
					// Called on every later atom once wild is set, so a schema atom that comes
					// before the wild atom in the body is still found.
					schema = findSchemaPattern();
					if (schema.size() > 0)	// find a schema pattern
						return;
				}
			}
		}
		
		// set the default schema pattern
		if (wild != null && schema.size() == 0) {
			schema = setDefaultSchemaPattern(vars);
			if (schema.size() != 0)
				return;
			wild = null;
		}
		
		// find class
		for (SWRLAtom atom : body) {
			if (atom instanceof SWRLTripleAtom) {
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				Triple t = at.getTriple();
				
				// set wild pattern
				if (isWildClass(t)) {
					wild = at;
					isWildClass = true;
				}
				
				// find schema pattern
				if (wild != null) {
					schema = findSchemaPattern();
					if (schema.size() > 0) 	// find a schema pattern
						return;
				}
			}
		}
		
		// set default class
		if (wild != null && schema.size() == 0) {
			// schema stays empty when wild is null at the end; materialize and materializebulk
			// assume a usable schema, so callers should check hasWildPattern first.
			schema = setDefaultSchemaPattern(vars);
			if (schema.size() == 0)
				wild = null;
		}
	}
	
	/**
	 * Find the schema pattern.
	 */
	private List<SWRLTripleAtom> findSchemaPattern() {
		// Only one of preWild and objWild is used, chosen by isWildClass.
		Node preWild = wild.getTriple().getPredicate();
		Node objWild = wild.getTriple().getObject();
		List<SWRLTripleAtom> schema = new ArrayList<SWRLTripleAtom>();
		
		List<SWRLAtom> body = imp.getBody().getAtomList();
		for (SWRLAtom atom : body) {
			if (atom instanceof SWRLTripleAtom) {
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				Triple t = at.getTriple();
			
				if (wild == at)
					continue;
				
				// check bind
				boolean bind = false;
				// For a class pattern the schema atom must mention the class variable (object);
				// for a property pattern it must mention the predicate variable.
				if (isWildClass) {
					if (containsNode(t, objWild))
						bind = true;
				} else {
					if (containsNode(t, preWild))
						bind = true;
				}
				
				// find the wild schema
				if (bind && isSchema(t) && isBindMaterialize(at)) {
					schema.add(at);
					// Only the first matching atom is kept, so the result has at most one entry.
					break;
				}
			}
		}
		return schema;
	}
	
	/**
	 * Set the default schema pattern.
	 * 
	 * @param vars
	 * 				the current var
	 */
	private List<SWRLTripleAtom> setDefaultSchemaPattern(Set<Node> vars) {
		Node preWild = wild.getTriple().getPredicate();
		Node objWild = wild.getTriple().getObject();
		// Adds to the schema field, which the caller has found empty, and returns that same list.
		if (isWildClass) {
			// ?A type class
			Triple t = new Triple(objWild, RDF.type.asNode(), RDFS.Class.asNode());
			// When the head itself asserts "?C rdf:type rdfs:Class", the synthetic schema switches
			// to owl:Class.
			if (containsTriple(imp.getHead(), t))  
				t = new Triple(objWild, RDF.type.asNode(), OWL.Class.asNode());
			SWRLTripleAtom at = new SWRLTripleAtom();
			at.setTriple(t);
			if (isBindMaterialize(at))
				schema.add(at);
		} else {
			// ?A property ?B
			Triple t = new Triple(preWild, RDF.type.asNode(), RDF.Property.asNode());
			// When the head asserts that the predicate is an rdf:Property, both rdfs:domain and
			// rdfs:range atoms are added with one fresh variable; materialize then tries them in
			// order for each fact.
			if (containsTriple(imp.getHead(), t))  {
				// Can return null once A to Z are all taken; the null then ends up as the object
				// of both triples.
				Node var = createVar(vars);
				t = new Triple(preWild, RDFS.domain.asNode(), var);
				SWRLTripleAtom at1 = new SWRLTripleAtom();
				at1.setTriple(t);
				if (isBindMaterialize(at1)) {
					schema.add(at1);
				}
				t = new Triple(preWild, RDFS.range.asNode(), var);
				SWRLTripleAtom at2 = new SWRLTripleAtom();
				at2.setTriple(t);
				if (isBindMaterialize(at2)) {
					schema.add(at2);
				}
			} else {
				SWRLTripleAtom at = new SWRLTripleAtom();
				at.setTriple(t);
				if (isBindMaterialize(at))
					schema.add(at);
			}
		}
		return schema;
	}
	
	/**
	 * Check whether the rest of the body still forms a valid pattern group
	 * once the variables of the schema pattern are bound to placeholder nodes.
	 * 
	 * @param schema
	 * 				the schema pattern
	 * @return true - pass, false - refuse
	 */
	private boolean isBindMaterialize(SWRLTripleAtom schema) {
		// get pattern
		BasicPattern bp = null;
		// A body is accepted only when the beta network can build a pattern group from what
		// remains after the schema variables are bound; any CoreException counts as a rejection.
		try {
			Triple restriction = schema.getTriple();
			Node s = restriction.getSubject();
			Node p = restriction.getPredicate();
			Node o = restriction.getObject();
			Map<Node, Node> bind = new HashMap<Node, Node>();
			if (Var.isVar(s)) {
				// The placeholder IRIs only stand in for bound values so that each triple shows
				// which variables would still be free after binding.
				Node tmp = NodeCreateUtils.create("http://www.tmp1.tmp");
				bind.put(s, tmp);
			}
			if (Var.isVar(p)) {
				Node tmp = NodeCreateUtils.create("http://www.tmp2.tmp");
				bind.put(p, tmp);
			}
			if (Var.isVar(o)) {
				Node tmp = NodeCreateUtils.create("http://www.tmp3.tmp");
				bind.put(o, tmp);
			}
			bp = new BasicPattern();
			for (SWRLAtom atom : imp.getBody().getAtomList()) {
				if (atom instanceof SWRLTripleAtom) {
					SWRLTripleAtom at = (SWRLTripleAtom) atom;
					// Skips only the atom whose triple equals the schema one; a synthetic schema
					// atom is never in the body, so nothing is skipped for it.
					if (restriction.equals(at.getTriple()))
						continue;
					at = replaceSWRLTripleAtom(at, bind);
					// Fully ground triples are left out, the same as in materialize, where they
					// are checked against the store rather than joined.
					if (containsVar(at)) {
						bp.add(at.getTriple());
					}
				}
			}
			network.getPatternGroup(bp);
		} catch (CoreException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Create the new Var 
	 *
	 * @param vars
	 *         store added var
	 * @return
	 * 		the new var
	 */
	private Node createVar(Set<Node> vars) {	 
		// Returns the first single-letter variable not in vars; for vars {?A, ?B} it gives ?C.
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			Node n = Var.alloc(String.valueOf(ch)).asNode();
			if (!vars.contains(n))
				return n; 
		}	 
	    return null;
	 }
	
	/**
	 * Whether the triple contain wild class.
	 * 
	 * @param t
	 * 			a triple
	 * @return true - is wild, false - not
	 */
	private boolean isWildClass(Triple t) {
		Node p = t.getPredicate();
		Node o = t.getObject();
		// Only "?x rdf:type ?C" counts, with a variable object and rdf:type as the predicate.
		if (Var.isVar(o) && p.equals(RDF.type.asNode()))
			return true;
		return false;
	}
	
	/**
	 * Whether the triple contain wild property.
	 * 
	 * @param t
	 * 			a triple
	 * @return true - is wild, false - not
	 */
	private boolean isWildProperty(Triple t) {
		Node p = t.getPredicate();
		if (Var.isVar(p))
			return true;
		return false;
	}
	
	/**
	 * Judge whether the triple is one of the schema pattern.
	 * 
	 * @param t
	 * 			the triple
	 */
	private boolean isSchema(Triple t) {
		Node p = t.getPredicate();
		Node o = t.getObject();
		if (p.equals(RDF.type.asNode())) {
			if (o.equals(RDFS.Class.asNode()) || o.equals(OWL.Class.asNode()) || o.equals(RDFS.Datatype.asNode())
					|| o.equals(OWL.Restriction.asNode()) || o.equals(OWL.DeprecatedClass.asNode())
					     || o.equals(RDF.Property.asNode()) || o.equals(OWL.ObjectProperty.asNode())
					     || o.equals(OWL.DatatypeProperty.asNode()) || o.equals(OWL.TransitiveProperty.asNode())
					     || o.equals(OWL.SymmetricProperty.asNode()) || o.equals(OWL.FunctionalProperty.asNode()) 
					     || o.equals(OWL.InverseFunctionalProperty.asNode()) || o.equals(OWL.DeprecatedProperty.asNode()) 
					     || o.equals(OWL.AnnotationProperty.asNode()) || o.equals(OWL.OntologyProperty.asNode())        
					     || o.equals(RDFS.ContainerMembershipProperty.asNode()))
				return true;
		} else if (p.equals(RDFS.domain.asNode()) || p.equals(RDFS.range.asNode()) || p.equals(RDF.value.asNode()) 
				|| p.equals(RDFS.subClassOf.asNode()) || p.equals(RDFS.subPropertyOf.asNode()) || p.equals(OWL.equivalentClass.asNode()) 
				|| p.equals(OWL.disjointWith.asNode()) || p.equals(OWL.equivalentProperty.asNode()) || p.equals(OWL.inverseOf.asNode())
				|| p.equals(OWL.onProperty.asNode()) || p.equals(OWL.allValuesFrom.asNode()) || p.equals(OWL.someValuesFrom.asNode()) 
				|| p.equals(OWL.hasValue.asNode()) || p.equals(OWL.minCardinality.asNode()) || p.equals(OWL.maxCardinality.asNode()) 
				|| p.equals(OWL.cardinality.asNode()) || p.equals(OWL.intersectionOf.asNode()) || p.equals(OWL.unionOf.asNode()) 
				|| p.equals(OWL.complementOf.asNode())|| p.equals(OWL.sameAs.asNode()) || p.equals(OWL.oneOf.asNode())
				|| p.equals(OWL.imports.asNode()))
			return true;
		return false;
	}
	
	/**
	 * Get the binding of the schema pattern to a fact.
	 * 
	 * @param t
	 * 			the schema pattern
	 * @param fact
	 * 			a node ID of the fact
	 * @return the binding map, null - does not match
	 * @throws CoreException
	 */
	private Map<Node, Node> getBindSchema(Triple t, NodeID fact) throws CoreException {
		Map<Node, Node> bind = new HashMap<Node, Node>();
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		// Each position either binds its variable to the fact's node or has to match the fact's ID
		// exactly; one mismatch gives null, meaning the fact does not fit this schema atom.
		if (Var.isVar(s)) { 	// set ?x in wild pattern
			Node n = network.getNode(fact.sid);
			bind.put(s, n);
		} else {
			int id = network.getNodeID(s);
			if (id != fact.sid)
				return null;
		}
		
		if (Var.isVar(p)) { 	// set ?x in wild pattern
			Node n = network.getNode(fact.pid);
			bind.put(p, n);
		} else {
			int id = network.getNodeID(p);
			if (id != fact.pid)
				return null;
		}
		
		if (Var.isVar(o)) { 	// set ?x in wild pattern
			Node n = network.getNode(fact.oid);
			bind.put(o, n);
		} else {
			int id = network.getNodeID(o);
			if (id != fact.oid)
				return null;
		}
		return bind;
	}
	
	/**
	 * Get the pattern
	 * 
	 * @param atom
	 * 			SWRL form triple 
	 * @param bind
	 * 			the binding map
	 * @return the pattern
	 */
	private SWRLTripleAtom replaceSWRLTripleAtom(SWRLTripleAtom atom, Map<Node, Node> bind) {
		Triple t = atom.getTriple();
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		if (Var.isVar(s) && bind.containsKey(s))
			s = bind.get(s);
		if (Var.isVar(p) && bind.containsKey(p))
			p = bind.get(p);
		if (Var.isVar(o) && bind.containsKey(o))
			o = bind.get(o);
		Triple newTriple = new Triple(s, p, o);
		SWRLTripleAtom newAtom = new SWRLTripleAtom();
		newAtom.setTriple(newTriple);
		return newAtom;
	}
	
	/**
	 * Get the pattern.
	 * 
	 * @param atom
	 * 			SWRL form builtin
	 * @param bind
	 * 			the binding map
	 * @return the pattern
	 * @throws CoreException
	 */
	private SWRLBuiltinAtom replaceSWRLBuiltinAtom(SWRLBuiltinAtom atom, Map<Node, Node> bind) throws CoreException {
		List<Node> args = atom.getArgument();
		List<Node> newArgs = new ArrayList<Node>();
		for (Node arg : args) {
			if (Var.isVar(arg)) {
				if (bind.containsKey(arg))
					newArgs.add(bind.get(arg));
				else {
					newArgs.add(arg);
				}
			} else {
				newArgs.add(arg);
			}
		}
		SWRLBuiltinAtom newAtom = atom.createCloneInstance();
		newAtom.setArgument(newArgs);
		return newAtom;
	}
	
	/**
	 * Judge whether the triple contain vars.
	 * 
	 * @param atom
	 * 			a swrl form triple
	 * @return true yes, false no
	 */
	private boolean containsVar(SWRLTripleAtom atom) {
		Triple t = atom.getTriple();
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		if (Var.isVar(s))
			return true;
		if (Var.isVar(p))
			return true;
		if (Var.isVar(o))
			return true;
		return false;
	}
	
	/**
	 * Judge whether the builtin contain vars.
	 * 
	 * @param atom
	 * 			a builtin
	 * @return true yes, false no
	 */
	private boolean containsVar(SWRLBuiltinAtom atom) {
		List<Node> args = atom.getArgument();
		for (Node arg : args) {
			if (Var.isVar(arg))
				return true;
		}
		return false;
	}
	
	/**
	 * Judge whether the triple does satisfy.
	 * 
	 * @param atom
	 * 			a triple
	 * @return true yes, false no
	 * @throws CoreException
	 */
	private boolean satisfy(SWRLTripleAtom atom) throws CoreException {
		Triple t = atom.getTriple();
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		RepositoryService rep = network.getRepositoryService();
		int sub = rep.findIndexID(s);
		int pre = rep.findIndexID(p);
		int obj = rep.findIndexID(o);
		IndexService is = network.getIndexService();
		int tid = is.getTripleID(sub, pre, obj);
		if (tid == 0)
			return false;
		return true;
	}
	
	/**
	 * Judge whether the builtin is satisfied by its arguments.
	 * 
	 * @param atom
	 * 			a builtin
	 * @return true yes, false no
	 * @throws CoreException
	 */
	private boolean satisfy(SWRLBuiltinAtom atom) throws CoreException {
		return atom.isSatisfied(atom.getArgument());
	}
	
	/**
	 * Judge whether the triple contain a specified node.
	 * 
	 * @param t
	 * 			a triple
	 * @param n
	 * 			a node
	 * @return true yes, false no
	 */
	private boolean containsNode(Triple t, Node n) {
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		if (!(s.equals(n)) && !(p.equals(n)) && !(o.equals(n)))
			return false;
		return true;
	}
	
	/**
	 * Judge whether the SWRLAtomList contain a specified triple.
	 * 
	 * @param list
	 * 			a SWRLAtomList
	 * @param t
	 * 			a triple
	 * @return true yes, false no
	 */
	private boolean containsTriple(SWRLAtomList list, Triple t) {
		List<SWRLAtom> atoms = list.getAtomList();
		for (SWRLAtom atom : atoms) {
			if (atom instanceof SWRLTripleAtom) {
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				if (at.getTriple().equals(t))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Whether the node is var, and do transition if it's var.
	 * 
	 * @param node
	 * 			a node
	 * @return the variable
	 */
	private Var substitute(Node node) {
		if (Var.isVar(node))
			return Var.alloc(node);
		return null;	
	}
	
	/**
	 * Judge whether it contains wild pattern
	 * 
	 * @return true yes, false no
	 */
	public boolean hasWildPattern() {
		if (wild == null)
			return false;
		return true;
	}
	
	/**
	 * Get wild pattern type.
	 * 
	 * @return true - class, false - property
	 */
	public boolean isWildCass() {
		return isWildClass;
	}
	
	/**
	 * @return the wild pattern
	 */
	public SWRLTripleAtom getWildPattern() {
		return wild;
	}
	
	/**
	 * Get the schema pattern.
	 * 
	 * @return the schema pattern
	 */
	public List<SWRLTripleAtom> getSchemaPattern() {
		return schema;
	}
	
	/**
	 * Get the schema pattern.
	 * 
	 * @return the schema pattern
	 */
	public List<SWRLTripleAtom> getSchema() {
		return schema;
	}
	
	/**
	 * Materialize the node ID.
	 * 
	 * @param fact
	 * 			the fact
	 * @return null - does not matched, new rule
	 * @throws CoreException
	 */
	public SWRLImp materialize(NodeID fact) throws CoreException {
		// get the schema pattern
		Triple restriction = null;
		Map<Node, Node> bind = null;
		// With several schema atoms the first one that binds wins. If none binds, restriction
		// stays null and the equals call in the body loop below throws.
		if (schema.size() != 1) {
			for (SWRLTripleAtom atom : schema) {
				bind = getBindSchema(atom.getTriple(), fact);
				if (bind != null) {
					restriction = atom.getTriple();
					break;
				}
			}
		} else {
			restriction = schema.get(0).getTriple();
			bind = getBindSchema(restriction, fact);
		}
		
		// get body
		SWRLAtomList newBody = new SWRLAtomList();
		List<SWRLAtom> body = imp.getBody().getAtomList();
		for (SWRLAtom atom : body) {
			if (atom instanceof SWRLTripleAtom) {
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				// The schema atom itself is dropped, because the fact has already satisfied it.
				if (restriction.equals(at.getTriple()))
					continue;
				at = replaceSWRLTripleAtom(at, bind);
				if (containsVar(at)) {
					newBody.append(at);
				} else {
					// A fully bound body atom is checked now; if it fails, the whole specialised
					// rule is dropped.
					if (!satisfy(at))
						return null;
				}
			} else if (atom instanceof SWRLBuiltinAtom) {
				SWRLBuiltinAtom at = (SWRLBuiltinAtom)atom;
				at = replaceSWRLBuiltinAtom(at, bind);
				if (containsVar(at)) {
					newBody.append(at);
				} else {
					if (!satisfy(at))
						return null;
				}
			}
		}
		
		// get head
		SWRLAtomList newHead = new SWRLAtomList();
		List<SWRLAtom> head = imp.getHead().getAtomList();
		for (SWRLAtom atom : head) {
			if (atom instanceof SWRLTripleAtom) {
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				// Builtins in the head are not copied into the new rule.
				at = replaceSWRLTripleAtom(at, bind);
				newHead.append(at);
			}
		}
		
		// set new rule
		String name = imp.getName().substring(0, imp.getName().length() - 1);
		// The counter is per instance and is never reset, so names stay unique across calls on
		// this memory.
		String newName = name + "_mat_" + num++ + ":";
		SWRLImp newImp = new SWRLImp();
		newImp.setBody(newBody);
		newImp.setHead(newHead);
		newImp.setName(newName);
		return newImp;
	}
	
	/**
	 * do the first materialization step.
	 * 
	 * @return the new rules
	 * @throws CoreException
	 */
	public List<SWRLImp> materializebulk() throws CoreException {
		List<SWRLImp> newRules = new ArrayList<SWRLImp>();
		
		for (SWRLTripleAtom atom : schema) {
			IndexService index = network.getIndexService();
			Triple t = network.convertReteTriple(atom.getTriple());
			Node s = t.getSubject();
			Node p = t.getPredicate();
			Node o = t.getObject();
			Var sVar = substitute(s);
			Var pVar = substitute(p);
			Var oVar = substitute(o);
			// 0 acts as a wildcard for a variable position in index.find. Constant positions must
			// be Node_Index after convertReteTriple, or the cast fails.
			int sid = sVar == null ? ((Node_Index) s).getIndex() : 0;
			int pid = pVar == null ? ((Node_Index) p).getIndex() : 0;
			int oid = oVar == null ? ((Node_Index) o).getIndex() : 0;
			IndexIterator iter = index.find(sid, pid, oid);
			while (iter.hasNext()) {
				NodeID info = iter.next();
				
				SWRLImp newRule = materialize(info);
				if (newRule != null)
					newRules.add(newRule);
			}
			// Closed only after a normal loop; if materialize throws, the iterator stays open.
			iter.close();
		}
		return newRules;
	}

	@Override
	public BetaNode getBetaNode() {
		return null;
	}
	
	@Override
	public void setBetaNode(BetaNode beta) {
	}
}
