/*
 * Holds the first pattern of one or more rules in a Rete beta network and passes facts on to the
 * join and terminal nodes below it. It owns one alpha memory for that pattern. addNetwork strips
 * the pattern from a new rule's pattern list, then gives the rest to an existing child, to a new
 * join node, or to a shared or new terminal node. Right activations turn a fact into bindings
 * against the alpha triple and send each binding to every child as a left activation. Left
 * activations to this node do nothing. The node and its subtree can be written to and rebuilt from
 * XML beans, and rebuilding registers a fresh alpha memory with the network.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.rete.iter.ReteNodeIDIterator;
import com.list.ontobase.core.inference.rete.pattern.Pattern;
import com.list.ontobase.core.inference.rete.xml.bean.BetaType;
import com.list.ontobase.core.inference.rete.xml.bean.ObjectFactory;
import com.list.ontobase.core.inference.rete.xml.bean.TopType;
import com.list.ontobase.core.inference.rete.xml.bean.TripleType;
import com.list.ontobase.core.repository.NodeID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BetaTopNode extends BetaNode {

    /**
     * Set by setAlphaMemory or unmarshallXMLObject and set to null by either close method.
     */
    private AlphaMemoryActuality alpha;
    /**
     * Only the non-null entries of the alpha memory's variables are kept. getAllVariables returns
     * this set and marshalling writes it out; after a close it is null.
     */
    private Set<Var> vars = new HashSet<Var>();

    public BetaTopNode(BetaNetwork network) {
        super(network, null);
    }

    /**
     * The join argument is not used here. Variables are added to whatever the set already holds,
     * so a second call merges sets instead of replacing one.
     */
    public void setAlphaMemory(Var join, AlphaMemoryActuality alpha) {
        this.alpha = alpha;
        Var[] varArray = alpha.getVariables();
        for (Var v : varArray) {
            if (v != null) {
                vars.add(v);
            }
        }
    }

    public AlphaMemoryActuality getAlphaMemory() {
        return alpha;
    }

    @Override
    protected Set<Var> getAllVariables() {
        return vars;
    }

    @Override
    protected ReteQueryIterator joinIterator(ReteBinding bind, Var betaJoin) throws CoreException {
        return alpha.joinIterator(bind, betaJoin);
    }

    @Override
    protected ReteQueryIterator joinBulkIterator(Var betaJoin, boolean superset) throws CoreException {
        return alpha.getBulkIterator(betaJoin, superset);
    }

    /**
     * Nothing to do because this node takes input only from its alpha side.
     */
    @Override
    protected void activateAddLeft(ReteBinding pBind) throws CoreException {
    }

    /**
     * Returns null, which activateRemoveRight treats as "no derivations".
     */
    @Override
    protected List<DerivationInfo> activateRemoveLeft(ReteBinding bind, int tid)throws CoreException {
        return null;
    }

    @Override
    protected void activateUpdateBetaMemoryLeft(ReteBinding bind, int oldID, int newID) throws CoreException {
    }

    @Override
    public boolean isTerminal() throws CoreException {
        return false;
    }

    /**
     * The rule's pattern list is changed in place: a match removes its head, so children see the
     * list starting at the next pattern. A false result leaves the list untouched, so the caller
     * can offer the rule to another node.
     */
    @Override
    public boolean addNetwork(BetaNetwork.TempRule rule, boolean update, MessageHandler mh) throws CoreException {
        List<Pattern> patterns = rule.group.getPatterns();
        Triple t = network.convertReteTriple(patterns.get(0).getTriple());

        // Example: a rule with patterns A, B, C where A fits this alpha memory. A is removed. Each
        // child is offered B, C. If none accepts, a join node is built for B.
        if (alpha.sharable(t)) {
            patterns.remove(0);
            if (patterns.size() > 0) {
                for (BetaNode bn : children) {
                    if (bn.addNetwork(rule, update, mh)) {
                        return true;
                    }
                }
                // The new join node gets its own alpha memory for the next pattern, with that
                // pattern's sort variable as the join variable. The memory is registered with the
                // network before the rule goes down. The join node's answer is ignored and true is
                // returned.
                BetaJoinNode n = new BetaJoinNode(network, this);
                Pattern pat = patterns.get(0);
                AlphaMemoryActuality alpha = new AlphaMemoryActuality(network.getIndexService(), network.convertReteTriple(pat.getTriple()));
                alpha.setBetaNode(n);
                Var join = Var.alloc(pat.getSortVar());
                n.setAlphaMemory(join, alpha);
                network.addAlphaNetwork(alpha);
                addChild(n);
                n.addNetwork(rule, update, mh);
                return true;
            }

            // No patterns are left, so the rule ends here and needs a terminal node.
            boolean shared = false;

            for (BetaNode bn : children) {
                if (bn.isTerminal()) {
                    BetaTerminalNode tn = (BetaTerminalNode) bn;
                    // The search stops at the first terminal that reports the rule, so the
                    // check after the loop sees whether any terminal matched.
                    shared = tn.isShared(rule);
                    if (shared) {
                        tn.addRule(rule.ruleID, rule.name);
                        break;
                    }
                }
            }
            // The terminal is refreshed with the network's message handler, not the mh argument,
            // and only when update is set.
            if (!shared) {
                BetaTerminalNode n = new BetaTerminalNode(network, this);
                n.setData(rule.ruleID, rule.name, rule.bBody, rule.head);
                addChild(n);
                if (update) {
                    n.update(network.getMessageHandler());
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Each child that reports the rule fully removed is detached. Join nodes also have their alpha
     * memory unregistered and unlinked, and are closed and removed. Detaching happens in a second
     * loop so that children is not changed while it is being iterated. True tells the caller this
     * node has no children left. This node's own alpha memory is not unregistered here.
     */
    @Override
    public boolean removeNetwork(BetaNetwork.TempRule rule, MessageHandler mh) throws CoreException {
        List<BetaNode> removed = new ArrayList<BetaNode>();
        for (BetaNode bn : children) {
            if (bn.removeNetwork(rule, mh)) {
                if (bn instanceof BetaJoinNode) {
                    BetaJoinNode joinNode = (BetaJoinNode) bn;
                    network.removeAlphaNetwork(joinNode.getAlphaMemory());
                    joinNode.getAlphaMemory().setBetaNode(null);
                    joinNode.closeAndRemove();
                }
                removed.add(bn);
            }
        }
        for (BetaNode bn : removed) {
            children.remove(bn);
            bn = null;
        }
        if (children.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void update(MessageHandler mh) throws CoreException {
    }

    /**
     * Every binding the fact yields against the alpha triple reaches every child, in child order.
     */
    @Override
    public void activateAddRight(NodeID fact) throws CoreException {
        ReteQueryIterator iter = new ReteNodeIDIterator(alpha.getTriple(), fact);
        while (iter.hasNext()) {
            ReteBinding next = iter.next();
            for (BetaNode bn : children) {
                bn.activateAddLeft(next);
            }
        }
        iter.close();
    }

    /**
     * Only the first binding from the iterator is used, and hasNext is not checked first.
     * Derivation lists from all children are concatenated, with null lists skipped. The fact's tid
     * is passed to the children as the removed ID.
     */
    @Override
    public List<DerivationInfo> activateRemoveRight(NodeID fact) throws CoreException {
        ReteQueryIterator iter = new ReteNodeIDIterator(alpha.getTriple(), fact);
        ReteBinding e = iter.next();
        iter.close();
        List<DerivationInfo> infers = new ArrayList<DerivationInfo>();
        for (BetaNode bn : children) {
            List<DerivationInfo> re = bn.activateRemoveLeft(e, fact.tid);
            if(re != null){
                infers.addAll(re);
            }
        }
        return infers;
    }

    /**
     * Bindings are built from the old fact. Each child gets old.tid and fact.tid as the old and
     * new IDs.
     */
    @Override
    public void activateUpdateBetaMemoryRight(NodeID fact, NodeID old) throws CoreException {
        ReteQueryIterator iter = new ReteNodeIDIterator(alpha.getTriple(), old);
        while(iter.hasNext()) {
            ReteBinding next = iter.next();
            for (BetaNode bn:children) {
                bn.activateUpdateBetaMemoryLeft(next, old.tid, fact.tid);
            }
        }
        iter.close();
    }

    @Override
    public void activateBulk() throws CoreException {
        for (BetaNode bn : children) {
            bn.activateBulk();
        }
    }

    @Override
    public void activateFlush() throws CoreException {
        for (BetaNode bn : children) {
            bn.activateFlush();
        }
    }

    /**
     * Children are closed first. Then vars and alpha are dropped, so any later call that uses them
     * throws NullPointerException. The alpha memory itself is not closed here.
     */
    @Override
    public void activateClose0() throws CoreException {
        if (children != null) {
            for (BetaNode bn : children) {
                bn.activateClose();
            }
        }
        if (vars != null) {
            vars.clear();
        }
        alpha = null;
        vars = null;
    }

    /**
     * Same as activateClose0, except the children are closed and removed.
     */
    @Override
    public void activateCloseAndRemove0() throws CoreException {
        if (children != null) {
            for (BetaNode bn : children) {
                bn.activateCloseAndRemove();
            }
        }
        if (vars != null) {
            vars.clear();
        }
        alpha = null;
        vars = null;
    }

    /**
     * Writes the level, the type "top", the variable names in HashSet order, and the alpha triple,
     * then each child recursively. Each triple position is written as "variable" with the variable
     * name or "index" with the node's toString. unmarshallXMLObject reads "index" values with
     * Integer.parseInt, so constant nodes must print as plain integers.
     */
    @Override
    public BetaType marshallXMLObject(ObjectFactory factory) throws CoreException {
        BetaType betaType = factory.createBetaType();
        betaType.setLevel(level);
        betaType.setType("top");
        TopType topType = factory.createTopType();
        TopType.TopVars topVars = factory.createTopTypeTopVars();
        List<String> topVarsList = topVars.getTopVar();

        for (Iterator<Var> iter = vars.iterator(); iter.hasNext();) {
            Var v = iter.next();
            topVarsList.add(v.getVarName());
        }
        topType.setTopVars(topVars);
        Triple t = alpha.getTriple();
        Node s = t.getSubject();
        Node p = t.getPredicate();
        Node o = t.getObject();
        TopType.TopAlpha topAlpha = factory.createTopTypeTopAlpha();
        TripleType tripleType = factory.createTripleType();
        TripleType.TripleSubject sub = factory.createTripleTypeTripleSubject();

        if (Var.isVar(s)) {
            sub.setType("variable");
            sub.setNode(Var.alloc(s).getVarName());
        } else {
            sub.setType("index");
            sub.setNode(s.toString());
        }
        tripleType.setTripleSubject(sub);
        TripleType.TriplePredicate pre = factory.createTripleTypeTriplePredicate();
        if (Var.isVar(p)) {
            pre.setType("variable");
            pre.setNode(Var.alloc(p).getVarName());
        } else {
            pre.setType("index");
            pre.setNode(p.toString());
        }
        tripleType.setTriplePredicate(pre);

        TripleType.TripleObject obj = factory.createTripleTypeTripleObject();
        if (Var.isVar(o)) {
            obj.setType("variable");
            obj.setNode(Var.alloc(o).getVarName());
        } else {
            obj.setType("index");
            obj.setNode(o.toString());
        }
        tripleType.setTripleObject(obj);
        topAlpha.setTopAlphaTriple(tripleType);
        topType.setTopAlpha(topAlpha);
        betaType.setTop(topType);
        if (children != null) {
            BetaType.Children childrenNode = factory.createBetaTypeChildren();
            List<BetaType> childrenList = childrenNode.getChlid();
            for (BetaNode bn : children) {
                BetaType child = bn.marshallXMLObject(factory);
                childrenList.add(child);
            }
            betaType.setChildren(childrenNode);
            return betaType;
        }
        return betaType;
    }

    /**
     * Needs network to be set and a children element to be present, since getChildren is not
     * null-checked. Variable names are added to the existing set.
     */
    @Override
    public void unmarshallXMLObject(BetaType betaType) throws CoreException {
        level = betaType.getLevel();
        TopType topType = betaType.getTop();
        TopType.TopVars topVars = topType.getTopVars();
        List<String> topVarsList = topVars.getTopVar();
        for (String v : topVarsList) {
            vars.add(Var.alloc(v));
        }
        TopType.TopAlpha topAlpha = topType.getTopAlpha();
        TripleType tripleType = topAlpha.getTopAlphaTriple();
        TripleType.TripleSubject sub = tripleType.getTripleSubject();
        String subContent = sub.getNode();
        Node s = null;
        // Example: type "variable" with node "x" gives variable x. Type "index" with "42" gives
        // Node_Index(42). A non-numeric index throws NumberFormatException.
        if (sub.getType().equals("variable")) {
            s = Var.alloc(subContent).asNode();
        } else {
            s = new Node_Index(Integer.parseInt(subContent));
        }

        TripleType.TriplePredicate pre = tripleType.getTriplePredicate();
        String preContent = pre.getNode();
        Node p = null;
        if (pre.getType().equals("variable")) {
            p = Var.alloc(preContent).asNode();
        } else {
            p = new Node_Index(Integer.parseInt(preContent));
        }

        TripleType.TripleObject obj = tripleType.getTripleObject();
        String objContent = obj.getNode();
        Node o = null;
        if (obj.getType().equals("variable")) {
            o = Var.alloc(objContent).asNode();
        } else {
            o = new Node_Index(Integer.parseInt(objContent));
        }
        Triple t = new Triple(s, p, o);
        alpha = new AlphaMemoryActuality(network.getIndexService(), t);
        alpha.setBetaNode(this);
        network.addAlphaNetwork(alpha);
        BetaType.Children childrenNode = betaType.getChildren();
        List<BetaType> childrenList = childrenNode.getChlid();
        // Only "join" and "terminal" children are accepted. Any other type stops loading with
        // CoreException, leaving the children read so far attached.
        for (BetaType child : childrenList) {
            String type = child.getType();
            if (type.equals("join")) {
                BetaJoinNode n = new BetaJoinNode(network, this);
                n.unmarshallXMLObject(child);
                children.add(n);
            } else if (type.equals("terminal")) {
                BetaTerminalNode n = new BetaTerminalNode(network, this);
                n.unmarshallXMLObject(child);
                children.add(n);

            } else {
                throw new CoreException("Fault XML...");
            }
        }
    }
}
