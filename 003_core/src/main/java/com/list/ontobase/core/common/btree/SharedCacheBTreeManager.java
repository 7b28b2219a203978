/*
 * Maps each sharedID to its SharedCacheBTree, so a tree that evicts another tree's block from the
 * shared cache can hand it to the owner's writeBlock; adding an existing ID replaces the tree.
 */
package com.list.ontobase.core.common.btree;

import java.util.HashMap;

/**
 * This class is used to manage SharedCacheBTree map.
 */
public class SharedCacheBTreeManager
{
    private HashMap<Integer, SharedCacheBTree> map = new HashMap<Integer, SharedCacheBTree>();

    public void addSharedCacheBTree(int sharedID, SharedCacheBTree tree)
    {
        map.put(sharedID, tree);
    }

    public SharedCacheBTree removeSharedCacheBTree(int sharedID)
    {
        return map.remove(sharedID);
    }

    public SharedCacheBTree getSharedCacheBTree(int sharedID)
    {
        return map.get(sharedID);
    }

    public void clear()
    {
        map.clear();
    }
}
