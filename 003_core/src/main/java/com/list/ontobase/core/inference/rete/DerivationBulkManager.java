/*
 * Collects derivation records for bulk loading into a derivation tree. Each record becomes a byte
 * key that is put into an in-memory sorter. When the sorter is full, its contents are written out
 * as a run through the tree's bulk manager. Callers insert records, call merge once to write the
 * last run and merge all runs, and then close.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.Collections;
import java.util.List;

public class DerivationBulkManager {

    private DerivationTreeBulkSorter sorter;
    private DerivationTree.DerivationBulkRunManager bulk;
    private MessageHandler mh;

    public DerivationBulkManager(DerivationManager dm, MessageHandler mh, int cacheSize) throws CoreException {
        // The sorter size is cacheSize / 16, capped at 3,000,000. For example, 16,777,216 gives
        // 1,048,576, while 67,108,864 would give 4,194,304 and is capped.
        int cnt = cacheSize / 16;
        if (cnt > 3000000) {
            cnt = 3000000;
        }
        sorter = new DerivationTreeBulkSorter(cnt);
        bulk = dm.getTree().getBulkManager(mh);
        this.mh = mh;
    }

    public MessageHandler getMessageHandler() {
        return mh;
    }

    /**
     * Key layout: inferred at byte 0, ruleID at byte 4, then the inputs in ascending order, four
     * bytes each. Inputs [9, 3] give a 16-byte key ending 3, 9. Sorting makes any ordering of the
     * same inputs produce the same key, and it reorders the caller's list.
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

    private void makeRun(DerivationTreeBulkSorter sorter) throws CoreException {
        bulk.makeRun(sorter);
    }

    public void insert(int inferred, int ruleID, List<Integer> inputs) throws CoreException {
        byte[] key = makeKey(inferred, ruleID, inputs);
        DerivationTreeBulkEntry e = new DerivationTreeBulkEntry();
        e.key = key;
        // A full sorter is written out as a run and the entry is inserted again. The result of the
        // second insert is not checked.
        if (!sorter.insert(e)) {
            makeRun(sorter);
            sorter.insert(e);
        }
    }

    public void merge() throws CoreException {
        makeRun(sorter);
        bulk.merge();
    }

    public void close() throws CoreException {
        mh = null;
        sorter = null;
        bulk.close();
        bulk = null;
    }
}
