/*
 * Keeps a disk-backed B+ tree of byte-array keys and values in a BlockFile, where a 24-byte header
 * holds the counters, the root id and the free-list head, and every other block is a node built by
 * the factory. Lookups and updates descend from root through next(), and the writers record that
 * path in a BTreeStack so split, splitAppend, merge and indexMerge can climb back to parents.
 * Nodes pass through a BlockCache, and changed blocks reach the file only on eviction, writeCache
 * or flush, so flush has to run before close for changes to persist. Ids of freed blocks go onto a
 * chained BlockFree list, which createNodeID draws from before it issues new ids. The search,
 * update and lifecycle methods take one ReentrantLock, while the accessors, loadNode, free and the
 * cache methods do not.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.BlockCache;
import com.list.ontobase.core.common.BlockFile;
import com.list.ontobase.core.common.BlockFree;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.concurrent.locks.ReentrantLock;

public class BTree {
    /**
     * The header is six 4-byte ints at offsets 0, 4, 8, 12, 16 and 20: lastID, level, leafCount,
     * freeCount, root id and free-list head id. A value of -1 in either id slot means there is no
     * such block.
     */
    protected final int headerLength = 24;
    /**
     * Taken from factory.getSize(). Node blocks and free-list blocks both use this length in the
     * file.
     */
    protected final int nodeLength;

    protected BlockFile file; 
    protected BTreeNodeFactory factory;
    protected BlockCache cache;

    /**
     * One buffer is reused for every header read and write, so its contents are only valid right
     * after a readHeader or a writeHeader call.
     */
    protected ByteVector header;
    /**
     * Tail leaf that append() fills; it is set by initHeader and splitAppend, and after opening
     * an existing file append() loads it from the tree.
     */
    protected BTreeNode current;
    
    /**
     * Head of a chain of BlockFree blocks, linked through getLink and ended by -1. It is null when
     * no freed ids are waiting.
     */
    protected BlockFree free; 
    /**
     * Held outside the cache, so flush writes it explicitly even if the cache has evicted it.
     */
    protected BTreeNode root;
    
    /**
     * Highest block id issued so far, or -1 before the first node exists. Ids reused from the free
     * list do not change it.
     */
    protected int lastID;
    /**
     * Rises by one for each new leaf made by a split and falls by one for each leaf merged away.
     * The value is persisted in the header.
     */
    protected int leafCount;
    protected int freeCount;
    /**
     * Number of nodes on a root-to-leaf path, which is 1 while the root is a leaf. traverse sizes
     * its BTreeStack with it.
     */
    protected int level;
    /**
     * The lock is created after the header is set up, so initHeader or readHeader in the
     * constructor runs without it.
     */
    protected ReentrantLock lock;

    public BTree(boolean create, String name, int divSize, int cacheSize, BTreeNodeFactory factory) throws CoreException {
        nodeLength = factory.getSize();
        file = new BlockFile(create, name, divSize, headerLength, nodeLength);
        this.factory = factory;
        cache = new BlockCache(cacheSize);
        byte[] h = new byte[headerLength];
        header = new ByteVector(h, 0, h.length);
        if (create) {
            initHeader();
        } else {
            readHeader();
        }
        
        lock = new ReentrantLock();
    }

    /**
     * Writes the header while root is still null, so the stored root id stays -1 until the next
     * writeHeader (for example from flush). free is null here, so createNodeID returns ++lastID:
     * the root leaf gets id 0 and current starts there.
     */
    protected void initHeader() throws CoreException {
        lastID = -1;
        level = 1;
        leafCount = 0;
        freeCount = 0;
        root = null;
        free = null;
        writeHeader();
        
        root = createNode(true);
        current = root;
    }

    /**
     * Leaves current null. The first append afterwards finds its leaf through traverse.
     */
    protected void readHeader() throws CoreException {
        file.readHeader(header);
        lastID = ByteArrayUtil.readInt(header.array, header.off+0);
        level = ByteArrayUtil.readInt(header.array, header.off+4);
        leafCount = ByteArrayUtil.readInt(header.array, header.off+8);
        freeCount = ByteArrayUtil.readInt(header.array, header.off+12);
        int rootID = ByteArrayUtil.readInt(header.array, header.off+16);
        int freeID = ByteArrayUtil.readInt(header.array, header.off+20);
        root = rootID == -1 ? null : this.loadNode(rootID);
        free = freeID == -1 ? null : this.loadFree(freeID);
    }

    protected void writeHeader() throws CoreException {
        ByteArrayUtil.writeInt(header.array, header.off+0, lastID);
        ByteArrayUtil.writeInt(header.array, header.off+4, level);
        ByteArrayUtil.writeInt(header.array, header.off+8, leafCount);
        ByteArrayUtil.writeInt(header.array, header.off+12, freeCount);
        int rootID = root == null ? -1 : root.getID();
        ByteArrayUtil.writeInt(header.array, header.off+16, rootID);
        int freeID = free == null ? -1 : free.getID();
        ByteArrayUtil.writeInt(header.array, header.off+20, freeID);
        file.writeHeader(header);
    }

    /**
     * cache.add may evict another block. The evicted block is written to the file only when it is
     * marked changed; otherwise nothing is written.
     */
    protected void addCache(Block node) throws CoreException {
        Block deleted = cache.add(node.getID(), node);
        if (deleted != null && deleted.getChanged()) {
            file.write(deleted);
        }
    }

    /**
     * The id comes from the free list first and from ++lastID otherwise. The node is cached at
     * once, so it reaches the file on eviction or flush rather than at creation.
     */
    protected BTreeNode createNode(boolean leaf) throws CoreException {
        BTreeNode node = factory.create(this.createNodeID(), leaf);
        addCache(node);
        return node;
    }

    protected BlockFree loadFree(int id) throws CoreException {
        if (id < 0) return null;
        byte[] data = file.read(id);
        return new BlockFree(id, nodeLength, data);
    }

    /**
     * Splits the full node on top of the stack while placing key/value, then inserts the separator
     * from mid, with the new node's id as a 4-byte value, into the parent. It recurses upward
     * while parents are full. Each call pops one level, so after the pop peek(0) is the parent.
     * Every path returns true.
     */
    protected boolean split(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen, BTreeStack stack) throws CoreException {
        BTreeNode node = stack.pop();
        BTreeNode newNode = createNode(node.isLeaf());
        if (newNode.isLeaf()) {
            leafCount++;
        }

        ByteVector mid = new ByteVector();
        // The node's link is handed to node.split along with newNode. loadNode gives null when the
        // link is negative.
        BTreeNode rightNode = loadNode(node.getLink());
        node.split(key, kOff, kLen, value, vOff, vLen, newNode, rightNode, mid);
        // When the root splits, a new internal root is made whose link (first child) is the old
        // root and whose single entry is mid -> newNode. Example with no free ids and lastID 0:
        // root leaf 0 splits, newNode gets id 1, the new root gets id 2 with link 0 and entry
        // (mid, 1), and level goes from 1 to 2.
        if (node.getID() == root.getID()) {
            // current node is the root node
            BTreeNode newRoot = createNode(false);
            newRoot.setLink(root.getID()); // link of first
            // Re-adds the old root to the cache, because once the root field moves on, only the
            // cache will write its changed contents.
            addCache(root);
            root = newRoot;

            level++;
            // Child pointers in internal nodes are stored as 4-byte ints from intToByte.
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            root.insert(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length);
            return true;
        } else {
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            BTreeNode parent = stack.peek(0);
            // A full parent is split in turn, carrying the separator and the new child id up one
            // level.
            if (!parent.insert(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length)) {
                return split(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length, stack);
            } else {
                return true;
            }
        }
    }

    /**
     * Append counterpart of split. The full node keeps all its entries, the new key goes into a
     * fresh node, and that key itself becomes the separator pushed upward.
     */
    protected boolean splitAppend(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen, BTreeStack stack) throws CoreException {
        BTreeNode node = stack.pop();
        BTreeNode newNode = createNode(node.isLeaf());
        if (newNode.isLeaf()) {
            leafCount++;
        }
  
        ByteVector mid = new ByteVector();
        // For a leaf, newNode receives the key/value, and current and newNode are linked both ways
        // through link and PLink. The finished leaf is written immediately, and current moves to
        // the new leaf for the following appends.
        if (node.isLeaf()) {
            newNode.append(key, kOff, kLen, value, vOff, vLen);

            current.setLink(newNode.getID()); // link of previous
            newNode.setPLink(current.getID());
            
            mid.set(key, kOff, kLen);
            
            file.write(current);
            current = newNode;
        } else {
            newNode.setLink(ByteArrayUtil.readInt(value, vOff)); // link of first
            mid.set(key, kOff, kLen);
        }
        
        // Same root growth as in split, but the separator is added with append instead of insert.
        if (node.getID() == root.getID()) {
            // current node is the root node
            BTreeNode newRoot = createNode(false);
        
            newRoot.setLink(root.getID()); // link of first
            addCache(root);
            root = newRoot;

            level++;
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            root.append(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length);
            return true;
        } else {
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            
            BTreeNode parent = stack.peek(0);
            if (!parent.append(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length)) {
                return splitAppend(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length, stack);
            } else {
                return true;
            }
        }
    }

    /**
     * Repairs an internal node that underflowed after an entry was removed. The stack holds that
     * node on top with its ancestors below it.
     */
    protected void indexMerge(BTreeStack stack) throws CoreException {
        BTreeNode node = stack.pop();
        if (node.getID() == root.getID()) {
            // current node is the root node
            while (root.getCount() == 0 && !root.isLeaf()) {
                int next = root.getLink();
                if (next >= 0) {
                    BTreeNode newRoot = loadNode(next);
                    free(root.getID());

                    root = newRoot;
                    level--;
                }
            }
        } else {
            // find right sibling node
            BTreeNode parent = stack.peek(0);
            // Climbs the ancestors, popping each one, until one has an entry after the branch
            // leading to node. That entry's key drives a fresh traverse down the left edge of the
            // right subtree. This empties stack, which is why parent was captured first.
            BTreeStack rightStack = null;
			int nid = node.getID();
			int scnt = stack.getCount();
			for(int i = 0; i < scnt; i++) {
			    BTreeNode n = stack.pop();
			    int v = n.findValue(nid);
				int idx = n.afterSibling(v);
				if (idx >= 0) {
					byte[] key = n.getKey(idx);
					rightStack = traverse(key, 0, key.length);
					while (true) {
					    // Trims the right path to scnt + 1 nodes so that its top sits at node's
					    // depth. Example: level 4 and node at depth 3 give scnt = 2, and a 4-node
					    // rightStack is popped to 3.
					    if ((scnt + 1) == rightStack.getCount()) break;

				        rightStack.pop();
					}
					break;
				}
				nid = n.getID();
			}
            // Node is the rightmost at its level, so there is nothing to merge with.
            if (rightStack == null || rightStack.getCount() == 0) {
                return;
            }
			
            BTreeNode right = rightStack.pop();
            int rightID = right.getID();
            byte[] key = null;
            // Takes the separator for right from the entry that references rightID on the right
            // path; without one the merge is skipped.
            int rcnt = rightStack.getCount();
            for(int i = 0; i < rcnt; i++, i++) {
                BTreeNode n = rightStack.peek(i);
                int idx = n.findValue(rightID);
                if (idx >= 0) {
                    key = n.getKey(idx);
                    break;
                }
            }
            if (key == null) return;
            
            // Right shares node's parent, so after the pop the top of rightStack is that same
            // parent.
            int find = parent.findValue(rightID);
            if (find >= 0) {
                // The separator key is pulled down into the merge. On success, the parent entry
                // for right is removed and right's block is freed.
                if (node.merge(right, null, key)) {
                    parent.delete(find);
                    free(right.getID());

                    // check parent underflow
                    if (parent.isUnderflow()) {
                        indexMerge(rightStack);
                    }
                }
            } else {
                // right sibling has another parent: merge using the separator key
                if (node.merge(right, null, key)) {
                    int cnt = rightStack.getCount();
                    for(int i = 0; i < cnt; i++) {
                        BTreeNode n = rightStack.pop();
                        if (n.getCount() > 0) {
                            byte[] k = n.getKey(0);
                            n.setLink(ByteArrayUtil.readInt(n.getValue(0), 0));
                            
                            int id = n.getID();
                            // Searches a clone so that rightStack stays intact for the indexMerge
                            // call below.
                            BTreeStack clone = rightStack.clone();
                            int ccnt = clone.getCount();
                            for(int j = 0; j < ccnt; j++) {
                                BTreeNode nn = clone.pop();
                                if (nn == null) break;

                                int idx = nn.findValue(id);
                                if (idx >= 0) {
                                    nn.delete(idx);

                                    byte[] v = ByteArrayUtil.intToByte(id);
                                    // Replacing the separator can overflow the ancestor. In that
                                    // case it is pushed back and split like an insert.
                                    if (!nn.add(k, 0, k.length, v, 0, v.length)) {
                                        clone.push(nn);

                                        split(k, 0, k.length, v, 0, v.length, clone);
                                    }
                                    break;
                                }
                                id = nn.getID();
                            }
                            
                            n.delete(0);
                            if (n.isUnderflow()) {
                                // Pushes n back so that indexMerge pops it as the underflowed
                                // node, with its ancestors below it.
                                rightStack.push(n);

                                indexMerge(rightStack);
                            }
                            break;
                        }
                    }
                    
                    // free the merged right node
                    free(right.getID());
                }
            }
        }
    }

    /**
     * Merges the underflowed leaf on top of the stack with its right neighbour rightID, which is
     * the leaf's link. The neighbour may sit under the same parent or under another one.
     */
    protected void merge(BTreeStack stack, int rightID) throws CoreException {
        BTreeNode node = stack.pop();
        
        // get parent node of current leaf node
        BTreeNode parent = stack.peek(0);
        int find = parent.findValue(rightID);
        // The right leaf belongs to another parent, so it is located by climbing to an ancestor
        // with a following entry and descending with that entry's key. The full path is kept
        // because right is a leaf.
        if (find < 0) {
            // find right sibling node
            BTreeStack rightStack = null;
			int nid = node.getID();
			int scnt = stack.getCount();
			for(int i = 0; i < scnt; i++) {
			    BTreeNode n = stack.pop();
			    int v = n.findValue(nid);
				
				int idx = n.afterSibling(v);
				if (idx >= 0) {
					byte[] key = n.getKey(idx);
					rightStack = traverse(key, 0, key.length);
					break;
				}
				nid = n.getID();
			}
            if (rightStack == null || rightStack.getCount() == 0) {
                return;
            }
			
            BTreeNode right = rightStack.pop();
            // The leaf after right, or null at the end, is passed to merge together with right.
            // Leaves merge with no separator key.
            BTreeNode rightNode = loadNode(right.getLink());
            if (node.merge(right, rightNode, null)) {
                byte[] k = null;
                int cnt = rightStack.getCount();
                for(int i = 0; i < cnt; i++) {
                    BTreeNode n = rightStack.pop();
                    // Ancestors with no entries are skipped, so the fix-up falls to the first one
                    // that has entries.
                    if (n.getCount() <= 0) continue;
                    
                    k = n.getKey(0);
                    n.setLink(ByteArrayUtil.readInt(n.getValue(0), 0));
                    
                    int id = n.getID();
                    BTreeStack clone = rightStack.clone();
                    int ccnt = clone.getCount();
                    for(int j = 0; j < ccnt; j++) {
                        BTreeNode nn = clone.pop();
                        if (nn == null) break;
                        
                        int idx = nn.findValue(id);
                        if (idx >= 0) {
                            nn.delete(idx);

                            byte[] v = ByteArrayUtil.intToByte(id);
                            if (!nn.add(k, 0, k.length, v, 0, v.length)) {
                                clone.push(nn);
                                split(k, 0, k.length, v, 0, v.length, clone);
                            }
                            break;
                        }
                        id = nn.getID();
                    }
                    
                    n.delete(0);
                    if (n.isUnderflow()) {
                        rightStack.push(n);
                        indexMerge(rightStack);
                    }
                    break;
                }
                
                // free the merged right node
                free(right.getID());
                // leafCount is lowered once the right leaf has been merged away.
                leafCount--;
            }
        } else {
            BTreeNode right = loadNode(rightID);
            BTreeNode rightNode = loadNode(right.getLink());
            if (node.merge(right, rightNode, null)) {
                parent.delete(find);
                free(right.getID());
                leafCount--;

                // check parent underflow
                if (parent.isUnderflow()) {
                    // stack still holds the parent on top, because it was only peeked at, so
                    // indexMerge starts from it.
                    indexMerge(stack);
                }
            }
        }
    }

    /**
     * Pushes root first and the leaf last, so peek(0) is the leaf and peek(1) its parent. A
     * negative child id from next() is treated as a corrupt tree.
     */
    protected BTreeStack traverse(byte[] key, int off, int len) throws CoreException {
        BTreeStack stack = new BTreeStack(level);
        BTreeNode node = null;
        node = root;
        while (!node.isLeaf()) {
            stack.push(node);
            
            int nodeID = node.next(key, off, len);
            if (nodeID < 0) {
                throw new CoreException("Error has occurred while find the entry in the tree.");
            }
            node = loadNode(nodeID);
        }
        stack.push(node);
        return stack;
    }

    /**
     * Follows each internal node's link, which is its first child, to reach the leftmost leaf.
     */
    public BTreeNode getFirstLeafNode() throws CoreException {
        lock.lock();
        try {
            BTreeNode firstNode = null;
            firstNode = root;
            while (!firstNode.isLeaf()) {
                int nodeID = firstNode.getLink();
                if (nodeID < 0) {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
                firstNode = loadNode(nodeID);
            }

            return firstNode;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns the cached object when one exists, so callers share and modify that instance. A file
     * read is cached, which may evict and write another block. A negative id gives null.
     */
    public BTreeNode loadNode(int id) throws CoreException {
        if (id < 0) return null;
        
        Block node = cache.get(id);
        if (node == null) {
            byte[] data = file.read(id);
            node = factory.create(id, data);
            addCache(node);
        }
        return (BTreeNode) node;
    }
    
    public BTreeNode getRoot() {
    	return this.root;
    }
    
    public void setRoot(BTreeNode root) {
    	this.root = root;
    }
    
    public int getLevel() {
    	return this.level;
    }
    
    public void setLevel(int level) {
    	this.level = level;
    }
    
    public BlockFile getBlockFile() {
    	return this.file;
    }
    
    public BTreeNodeFactory getFactory() {
    	return this.factory;
    }
    
    /**
     * Takes an id from the free-list head when one is available. When the head then holds none,
     * the head moves to its linked block, or to null at -1. Otherwise it issues ++lastID and
     * refuses to pass Integer.MAX_VALUE.
     */
    public int createNodeID() throws CoreException {
        if (free != null) {
            int id = free.getFree();
            if (id >= 0) {
                if (free.getCount() == 0) {
                    int link = free.getLink();
                    if (link == -1) {
                        free = null;
                    } else {
                        BlockFree newFree = loadFree(link);
                        free = newFree;
                    }
                }
                freeCount--;
                return id;
            }
        }
        if (lastID == Integer.MAX_VALUE) {
            throw new CoreException("Cannot add node ID");
        }
        return ++lastID;
    }

    /**
     * Returns the highest issued id, not the number of live nodes: a new tree with only root 0
     * returns 0, and freed ids still count.
     */
    public int getCount() throws CoreException {
        return lastID;
    }

    /**
     * Removes the block from the cache. With no free list, or when the head has no room, the freed
     * block itself becomes the new head, linked to the old one, and the old head is written if
     * changed. freeCount rises on every call.
     */
    public void free(int id) throws CoreException {
    	cache.remove(id);
        if (free == null) {
            free = new BlockFree(id, nodeLength);
        } else {
            if (!free.addFree(id)) {
                BlockFree newFree = new BlockFree(id, nodeLength);
                newFree.setLink(free.getID());
                if (free.getChanged()) {
                    file.write(free);
                }
                free = newFree;
            }
        }
        freeCount++;
    }
    
    public int getLeafCount() {
        return leafCount;
    }
    
    public void setLeafCount(int leafCount) {
        this.leafCount = leafCount;
    }

    /**
     * Descends as traverse does but keeps no stack, since nothing is modified.
     */
    public boolean exist(byte[] key, int off, int len) throws CoreException {
        lock.lock();
        try {
            BTreeNode node = null;
            node = root;
            while (!node.isLeaf()) {
                int nodeID = node.next(key, off, len);
                if (nodeID < 0) {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
                node = loadNode(nodeID);
            }
            return node.isExist(key, off, len);
        } finally {
            lock.unlock();
        }
    }

    public byte[] find(byte[] key, int off, int len) throws CoreException {
        lock.lock();
        try {
            BTreeNode node = null;
            node = root;
            while (!node.isLeaf()) {
                int nodeID = node.next(key, off, len);
                if (nodeID < 0) {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
                node = loadNode(nodeID);
            }
            return node.find(key, off, len);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the leaf where the key is or would be, whether or not it is present.
     */
    public BTreeNode findNode(byte[] key, int off, int len) throws CoreException {
        lock.lock();
        try {
            BTreeNode node = null;
            node = root;
            while (!node.isLeaf()) {
                int nodeID = node.next(key, off, len);
                if (nodeID < 0) {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
                node = loadNode(nodeID);
            }
            return node;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true on every path. When the leaf has no room, split places the entry and grows the
     * tree upward as needed.
     */
    public boolean insert(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {
        lock.lock();
        try {
            BTreeStack stack = traverse(key, kOff, kLen);
            BTreeNode leaf = stack.peek(0); // leaf
    
            if (!leaf.insert(key, kOff, kLen, value, vOff, vLen)) {
                split(key, kOff, kLen, value, vOff, vLen, stack);
            }
    
            stack.clear();
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * If the leaf cannot take the new value in place, the old entry is deleted and the key is
     * re-added through split with the new value, and split's result is returned.
     */
    public boolean update(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {
        lock.lock();
        try {
            BTreeStack stack = traverse(key, kOff, kLen);
            BTreeNode leaf = stack.peek(0); // leaf
    
            if (!leaf.update(key, kOff, kLen, value, vOff, vLen)) {
                leaf.delete(key, kOff, kLen);
                return split(key, kOff, kLen, value, vOff, vLen, stack);
            }
    
            stack.clear();
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Merging is tried only for an underflowed leaf whose link is positive. A leaf whose link is
     * zero or negative stays underflowed.
     */
    public void delete(byte[] key, int off, int len) throws CoreException {
        lock.lock();
        try {
            BTreeStack stack = traverse(key, off, len);
            BTreeNode leaf = stack.peek(0); // leaf
    
            if (leaf.delete(key, off, len)) {
                if (leaf.isUnderflow()) {
                    int rightID = leaf.getLink();
                    if (rightID > 0) {
                        merge(stack, rightID);
                    }
                }
            }
    
            stack.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds at the tail leaf, and when it is full, splitAppend opens a new leaf instead of dividing
     * it. Returns true on every path.
     */
    public boolean append(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {
        lock.lock();
        try {
            // After opening an existing file, the tail leaf is found by descending with the first
            // appended key.
            if (current == null) {
                current = traverse(key, kOff, kLen).peek(0);
            } else {
                // Reloads by id so the append works on the copy held by the cache, or the one read
                // back from the file after eviction or writeCache, rather than on a detached
                // object.
                current = loadNode(current.getID());
            }
            if (!current.append(key, kOff, kLen, value, vOff, vLen)) {
                // splitAppend needs the full root-to-leaf path, so the descent is repeated.
                BTreeStack stack = traverse(key, kOff, kLen);
                splitAppend(key, kOff, kLen, value, vOff, vLen, stack);
                stack.clear();
            }
        } finally {
            lock.unlock();
        }
        
        return true;
    }

    /**
     * Like insert, but returns false and changes nothing when the key is already present.
     */
    public boolean checkInsert(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {
        lock.lock();
        try {
            BTreeStack stack = traverse(key, kOff, kLen);
            BTreeNode leaf = stack.peek(0); // leaf
    
            if (leaf.isExist(key, kOff, kLen)) {
                stack.clear();
                return false;
            }
    
            if (!leaf.insert(key, kOff, kLen, value, vOff, vLen)) {
                split(key, kOff, kLen, value, vOff, vLen, stack);
            }
    
            stack.clear();
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Returns true only when the key existed and was deleted, with the same right-neighbour merge
     * as delete.
     */
    public boolean checkDelete(byte[] key, int off, int len) throws CoreException {
        lock.lock();
        try {
            BTreeStack stack = traverse(key, off, len);
            BTreeNode leaf = stack.peek(0); // leaf
    
            if (leaf.isExist(key, off, len)) {
                if (leaf.delete(key, off, len)) {
                    if (leaf.isUnderflow()) {
                        int rightID = leaf.getLink();
                        if (rightID > 0) {
                            merge(stack, rightID);
                        }
                    }
                }
                stack.clear();
                return true;
            }
            
            stack.clear();
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Writes every changed cached block and then empties the cache, so later loadNode calls read
     * from the file.
     */
    public void writeCache() throws CoreException {
        BlockCache.BlockIterator iter = cache.getIterator();
        while(iter.hasNext()) {
            Block block = iter.next();
            if (block.getChanged()) {
                file.write(block);
            }
        }
        iter.close();
        cache.clear();
    }

    /**
     * Only the head needs writing here, because free() writes each older head when it is replaced.
     */
    public void writeFree() throws CoreException {
        if (free != null && free.getChanged()) {
            file.write(free);
        }
    }
    
    /**
     * Writes pending changes before the old cache is closed so that they are not lost with it.
     */
    public void resetCacheSize(int cacheSize) throws CoreException {
    	this.writeCache();
        cache.close();
        this.cache = new BlockCache(cacheSize);
    }

    /**
     * Writes root, then all cached blocks, then the header (counters, root id, free head), then
     * the free-list head.
     */
    public void flush() throws CoreException {
        lock.lock();
        try {
            file.write(root);
            
            writeCache();
            writeHeader();
            writeFree();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drops cached blocks without writing them, empties the file and starts a fresh tree with root
     * leaf 0.
     */
    public void clear() throws CoreException {
        lock.lock();
        try {
            cache.clear();
            file.clear();
            
            initHeader();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes nothing from the cache or header. Fields are nulled afterwards, so any later call on
     * this tree throws NullPointerException.
     */
    public void close() throws CoreException {
        lock.lock();
        try {
            file.close();
        } finally {
            lock.unlock();
        }
        
        file = null;
        factory = null;
        cache = null;
        header = null;
        current = null;
        free = null;
        root = null;
        lock = null;
    }

    /**
     * Removes the file without closing it first; closeAndRemove does both.
     */
    public void remove() throws CoreException {
        lock.lock();
        try {
            file.remove();
        } finally {
            lock.unlock();
        }
    }

    public void closeAndRemove() throws CoreException {
        lock.lock();
        try {
            file.close();

            file.remove();
        } finally {
            lock.unlock();
        }
        
        file = null;
        factory = null;
        cache = null;
        header = null;
        current = null;
        free = null;
        root = null;
        lock = null;
    }

    /**
     * Discards cached blocks without writing changed ones, and takes no lock.
     */
    public void cacheClear() throws CoreException {
        cache.clear();
    }
}
