/*
 * Stores derivations as keys in a B-tree with empty values. Each key holds the inferred ID, the
 * rule ID and the sorted input IDs, four bytes each. Lookups by inferred ID scan the range of keys
 * that share its four-byte prefix. delete(int) and updateInferred build on that scan to drop or
 * re-key every derivation of one fact. After close or closeAndRemove the tree reference is null,
 * so any further call fails.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.btree.BTreeNodeVariableKeyFactory;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DerivationManager {

    protected String name;
    private DerivationTree tree;

    public DerivationManager(boolean create, String name, int divSize, int nodeLength, int cacheSize) throws CoreException {
        this.name = name;
        BTreeNodeVariableKeyFactory factory = new BTreeNodeVariableKeyFactory(nodeLength, 0);
        tree = new DerivationTree(create, name, divSize, cacheSize, factory);
    }

    public void resetCacheSize(int cacheSize) throws CoreException {
        tree.resetCacheSize(cacheSize);
    }

    /**
     * Same layout as in the bulk loader, so keys written either way match. Inputs [9, 3] give a
     * 16-byte key: inferred, rule, 3, 9. Sorting reorders the caller's list.
     */
    private byte[] makeKey(int inferred, int ruleID, List<Integer> inputs) {
        byte[] key = new byte[8 + 4 * inputs.size()];
        ByteArrayUtil.writeInt(key, 0, inferred);
        ByteArrayUtil.writeInt(key, 4, ruleID);
        Collections.sort(inputs);

        for (int i = 0, j = 8; i < inputs.size(); i++, j += 4) {
            int input = inputs.get(i);
            ByteArrayUtil.writeInt(key, j, input);
        }
        return key;
    }

    /**
     * Together with makeMaxKey, this brackets the keys whose first four bytes hold inferred. For
     * inferred 7 the bounds are 7 and 8.
     */
    private byte[] makeMinKey(int inferred) {
        byte[] key = new byte[4];
        ByteArrayUtil.writeInt(key, 0, inferred);
        return key;
    }

    /**
     * For Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
     */
    private byte[] makeMaxKey(int inferred) {
        byte[] key = new byte[4];
        ByteArrayUtil.writeInt(key, 0, inferred + 1);
        return key;
    }

    public DerivationTree getTree(){
        return tree;
    }

    public void insert(byte[] key, int off, int len) throws CoreException {
        tree.checkInsert(key, off, len, new byte[0], 0, 0);
    }

    public void insert(int inferred, int ruleID, List<Integer> inputs) throws CoreException {
        byte[] key = makeKey(inferred, ruleID, inputs);
        tree.checkInsert(key, 0, key.length, new byte[0], 0, 0);
    }

    public void delete(byte[] key, int off, int len) throws CoreException {
        tree.delete(key, off, len);
    }

    public void delete(int inferred, int ruleID, List<Integer> inputs) throws CoreException {
        byte[] key = makeKey(inferred, ruleID, inputs);
        tree.delete(key, 0, key.length);
    }

    /**
     * Deletes every derivation of the fact while the range iterator is still open, then closes the
     * iterator.
     */
    public void delete(int inferred) throws CoreException {
        DerivationIterator iter = findInputs(inferred);
        while (iter.hasNext()) {
            byte[] input = iter.next();
            delete(input, 0, input.length);
        }
        iter.close();
    }

    /**
     * Only the first four bytes change, so the rule and inputs are kept. Example: key (7, 2, 3, 9)
     * becomes (12, 2, 3, 9). Each key is deleted before its re-keyed copy is inserted.
     */
    public void updateInferred(int oldInferred, int newInferred) throws CoreException {
        DerivationIterator iter = findInputs(oldInferred);
        while (iter.hasNext()) {
            byte[] input = iter.next();
            delete(input, 0, input.length);
            ByteArrayUtil.writeInt(input, 0, newInferred);
            insert(input, 0, input.length);
        }
        iter.close();
    }

    public DerivationIterator findInputs(int inferred) throws CoreException {
        byte[] min = makeMinKey(inferred);
        byte[] max = makeMaxKey(inferred);
        return tree.findRange(min, max);
    }

    /**
     * Returns only the last path component of name.
     */
    public String[] getSubFileName() {
        return new String[]{new File(name).getName()};
    }

    public void flush() throws CoreException {
        tree.flush();
    }

    public void clear() throws CoreException {
        tree.clear();
    }

    public void close() throws CoreException {
        tree.close();
        tree = null;
    }

    public void closeAndRemove() throws CoreException {
        tree.closeAndRemove();
        tree = null;
    }
}
