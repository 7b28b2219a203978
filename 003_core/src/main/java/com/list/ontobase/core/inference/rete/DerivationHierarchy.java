/*
 * Builds a tree of derivations for one fact. Each relation is a DerivationInfo naming a rule and
 * its input facts. map links an input fact's ID to that input's own hierarchy. debug walks these
 * links to produce indented text. The one-argument constructor starts with an empty relation list,
 * an empty map and recursive set to false.
 */
package com.list.ontobase.core.inference.rete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DerivationHierarchy  {
    private int to;
    private List<DerivationInfo> relations;
    private boolean recursive;
    private Map<Integer, DerivationHierarchy> map;

    public DerivationHierarchy(int to) {
        this.to = to;
        relations = new ArrayList<DerivationInfo>();
        recursive = false;
        map = new HashMap<Integer, DerivationHierarchy>();
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public List<DerivationInfo> getRelations() {
        return relations;
    }

    public void setRelations(List<DerivationInfo> relations) {
        this.relations = relations;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public Map<Integer, DerivationHierarchy> getMap() {
        return map;
    }

    public void setMap(Map<Integer, DerivationHierarchy> map) {
        this.map = map;
    }

	/**
	 * Each level adds one tab. For every from of every relation with an entry in map, the child's
	 * text is appended after an extra tab prefix. Example: at level 1, a child's first line gets
	 * "\t\t" from here plus its own "\t\t", four tabs in all. Its later lines get only their own
	 * tabs. A from missing from map is skipped. Links in map must not lead back to a node on the
	 * current path, since nothing here stops repeated descent.
	 */
	public String debug(int level) {
        String tab = "";
        for (int i = 0; i < level; i++){
            tab += "\t";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(tab + "[to=" + to + "] [relations=" + relations + "] [recursive=" + recursive + "]\n");
        if (map != null) {
            for (DerivationInfo info:relations) {
                List<Integer> froms = info.getFroms();
                for (int from:froms) {
                    DerivationHierarchy e = (DerivationHierarchy) map.get(from);
                    if (e != null) {
                        sb.append(tab + "\t" + e.debug(level + 1));
                    }
                }
            }
        }
        return sb.toString();
    }   
}
