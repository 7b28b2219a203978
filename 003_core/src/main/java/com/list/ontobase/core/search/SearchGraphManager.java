/*
 * Holds SearchGraphs in a concurrent map keyed by graph-name Node, plus a default name. get looks
 * up keys exactly, while put, remove and contains compare string forms ignoring case, so a put
 * replaces a stored name that differs only in case.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.Node;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class SearchGraphManager {

    private ConcurrentHashMap<Node, SearchGraph> map;
    private Node defaultName;

    public SearchGraphManager() {
        map = new ConcurrentHashMap<Node, SearchGraph>();
    }

    /**
     * Null when no default name is set or when that name has no graph yet; the name is resolved on
     * each call, so it may be set before its graph is put.
     */
    public SearchGraph getDefault() {
        if (defaultName == null)
            return null;
        return get(defaultName);
    }

    public void setDefault(Node name) {
        defaultName = name;
    }

    public SearchGraph get(Node n) {
        return map.get(n);
    }

    public void put(Node name, SearchGraph graph) {
        remove(name);
        map.put(name, graph);
    }

    /**
     * Removes at most one key, the first case-insensitive match.
     */
    public void remove(String name) {
        for (Node key : map.keySet()) {
            if (key.toString().equalsIgnoreCase(name)) {
                map.remove(key);
                break;
            }
        }
    }

    public void remove(Node n) {
        if (n == null)
            return;
        for (Node key : map.keySet()) {
            if (n.toString().equalsIgnoreCase(key.toString())) {
                map.remove(key);
                break;
            }
        }
    }

    /**
     * Matches the name against the string form of each Node key, ignoring case.
     */
    public boolean contains(String name) {
        for (Node key : map.keySet()) {
            if (key.toString().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    public int size() {
        return map.size();
    }

    public Iterator<Node> lists() {
        return map.keySet().iterator();
    }

}
