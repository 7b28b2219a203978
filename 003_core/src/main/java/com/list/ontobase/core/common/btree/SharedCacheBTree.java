/*
 * Keeps a disk-backed B-tree in a BlockFile and holds its nodes in a SharedBlockCache that other
 * trees also use, keyed by this tree's sharedID plus the block ID. Public operations take the
 * instance lock and call traverse, which records the path from the root to a leaf in a BTreeStack.
 * They then change the leaf and, if needed, split nodes upward or merge them with a right sibling;
 * either can replace the root and change level. Freed block IDs are chained through BlockFree
 * blocks and reused before lastID grows. The header, free-list head and cached nodes reach the
 * file through flush, writeCache or cache eviction.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.BlockFile;
import com.list.ontobase.core.common.BlockFree;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.SharedBlockCache;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * B-tree whose nodes are kept in a block cache shared with other trees.
 * 
 * header layout:
 * [int] lastID [int] level [int] leafCount [int] free count [int] root ID [int] free ID
 */
public class SharedCacheBTree
{
    /**
     * Six 4-byte ints at offsets 0, 4, 8, 12, 16 and 20: lastID, level, leafCount, free count,
     * root ID and free-list head ID.
     */
    protected final int headerLength = 24;

    /**
     * Byte size of every node block, taken from the factory; BlockFree blocks use the same size so
     * they can share the file.
     */
    protected final int nodeLength;

    protected BlockFile file;

    protected BTreeNodeFactory factory;

    protected SharedBlockCache cache;

    protected SharedCacheBTreeManager scm;

    /**
     * Identity of this tree in the shared cache: the first int of every cache key it makes, and
     * the key the manager uses to find it.
     */
    protected int sharedID;

    /**
     * A single 24-byte buffer reused by readHeader and writeHeader.
     */
    protected ByteVector header;

    /**
     * Leaf that append writes into; set to the rightmost leaf on create and open, and moved
     * forward by splitAppend.
     */
    protected BTreeNode current;

    /**
     * Head of the in-memory free-ID chain, or null; older BlockFree blocks are reached through
     * getLink and read from the file.
     */
    protected BlockFree free;

    protected BTreeNode root;

    /**
     * Highest block ID handed out so far; -1 in a new file, so the first node gets ID 0.
     */
    protected int lastID;

    protected int leafCount;

    protected int freeCount;

    protected int level;

    /**
     * The protected helpers never lock; they run under this lock because locked public methods
     * call them.
     */
    protected ReentrantLock lock;

    /**
     * With create the file starts with an empty leaf root; without it, root, free head and current
     * are rebuilt from the stored header.
     */
    public SharedCacheBTree(boolean create, String name, int divSize, BTreeNodeFactory factory,
            SharedBlockCache cache, SharedCacheBTreeManager scm, int sharedID) throws CoreException
    {
        // The node size must be known before the BlockFile opens, because it sets the block size.
        this.nodeLength = factory.getSize();
        this.file = new BlockFile(create, name, divSize, headerLength, nodeLength);
        this.factory = factory;
        this.cache = cache;
        this.scm = scm;
        this.sharedID = sharedID;
        byte[] headerBytes = new byte[headerLength];
        this.header = new ByteVector(headerBytes, 0, headerBytes.length);
        if (create)
        {
            initHeader();
        }
        else
        {
            readHeader();
        }
        this.lock = new ReentrantLock();
    }

    /**
     * A new tree is a single leaf root at level 1; root and free are null when the header is
     * written, so it stores -1 for both, and the root's ID reaches the file only on the next
     * writeHeader.
     */
    protected void initHeader() throws CoreException
    {
        lastID = -1;
        level = 1;
        leafCount = 0;
        freeCount = 0;

        root = null;
        free = null;

        writeHeader();

        // With lastID at -1, createNodeID returns 0, so the root block is ID 0.
        root = createNode(true);
        current = root;
    }

    protected void readHeader() throws CoreException
    {
        file.readHeader(header);

        lastID = ByteArrayUtil.readInt(header.array, header.off);
        level = ByteArrayUtil.readInt(header.array, header.off + 4);
        leafCount = ByteArrayUtil.readInt(header.array, header.off + 8);
        freeCount = ByteArrayUtil.readInt(header.array, header.off + 12);

        int rootID = ByteArrayUtil.readInt(header.array, header.off + 16);
        int freeID = ByteArrayUtil.readInt(header.array, header.off + 20);

        // A stored ID of -1 means the root or free list is absent.
        root = rootID == -1 ? null : loadNode(rootID);
        free = freeID == -1 ? null : loadFree(freeID);

        // append writes into the rightmost leaf, reached through the last entry of each index node.
        current = root;
        // Example: an index node with count 3 goes to the child ID held in the first 4 bytes of
        // entry 2's value; with count 0 it follows link, the leftmost child.
        while (current != null && !current.isLeaf())
        {
            int count = current.getCount();
            current = loadNode(count > 0 ? ByteArrayUtil.readInt(current.getValue(count - 1), 0)
                    : current.getLink());
        }
    }

    /**
     * Mirrors readHeader's offsets; root and free are written as -1 when null.
     */
    protected void writeHeader() throws CoreException
    {
        ByteArrayUtil.writeInt(header.array, header.off, lastID);
        ByteArrayUtil.writeInt(header.array, header.off + 4, level);
        ByteArrayUtil.writeInt(header.array, header.off + 8, leafCount);
        ByteArrayUtil.writeInt(header.array, header.off + 12, freeCount);

        int rootID = root == null ? -1 : root.getID();
        ByteArrayUtil.writeInt(header.array, header.off + 16, rootID);

        int freeID = free == null ? -1 : free.getID();
        ByteArrayUtil.writeInt(header.array, header.off + 20, freeID);

        file.writeHeader(header);
    }

    /**
     * Writes an evicted block back whatever its changed flag is. The owner is the first int of the
     * evicted key: this file when it equals sharedID, otherwise the tree the manager has under
     * that ID, so every tree sharing the cache must be registered there.
     */
    protected void addCache(Block node) throws CoreException
    {
        // writes a node evicted from the cache back to the file of its owning tree
        SharedBlockCache.Entry deleted = cache.add(createCacheKey(node.getID()), node);
        if (deleted != null)
        {
            int key = ByteArrayUtil.readInt(deleted.key, 0);
            Block block = deleted.value;
            if (key == sharedID)
            {
                file.write(block);
            }
            else
            {
                scm.getSharedCacheBTree(key).writeBlock(block);
            }
        }
    }

    /**
     * Gets an ID, builds an empty node and caches it; leafCount is left to the caller.
     */
    protected BTreeNode createNode(boolean leaf) throws CoreException
    {
        BTreeNode node = factory.create(createNodeID(), leaf);
        addCache(node);
        return node;
    }

    /**
     * A freed ID is used first. When the head free block is then empty, the chain moves to its
     * link (-1 ends it), and freeCount drops by one. A negative getFree result, or no free list,
     * falls through to ++lastID, which throws once lastID reaches Integer.MAX_VALUE.
     */
    protected int createNodeID() throws CoreException
    {
        if (free != null)
        {
            int id = free.getFree();
            if (id >= 0)
            {
                if (free.getCount() == 0)
                {
                    int link = free.getLink();
                    if (link == -1)
                    {
                        free = null;
                    }
                    else
                    {
                        BlockFree newFree = loadFree(link);
                        free = newFree;
                    }
                }
                freeCount--;
                return id;
            }
        }

        if (lastID == Integer.MAX_VALUE)
        {
            throw new CoreException("Cannot add node ID");
        }

        return ++lastID;
    }

    /**
     * Reads the raw block straight from the file and skips the cache; a negative ID gives null.
     */
    protected BlockFree loadFree(int id) throws CoreException
    {
        if (id < 0)
        {
            return null;
        }
        BlockFree node;
        byte[] data = file.read(id);
        node = new BlockFree(id, nodeLength, data);
        return node;
    }

    // free the block
    protected void free(int id) throws CoreException
    {
        cache.remove(createCacheKey(id));

        if (free == null)
        {
            free = new BlockFree(id, nodeLength);
        }
        else
        {
            if (!free.addFree(id))
            {
                BlockFree newFree = new BlockFree(id, nodeLength);
                newFree.setLink(free.getID());
                if (free.getChanged())
                {
                    file.write(free);
                }
                free = newFree;
            }
        }
        freeCount++;
    }

    // split node
    protected boolean split(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen,
            BTreeStack stack) throws CoreException
    {
        BTreeNode node = stack.pop();
        BTreeNode newNode = createNode(node.isLeaf());
        if (newNode.isLeaf())
        {
            leafCount++;
        }

        ByteVector mid = new ByteVector();
        BTreeNode rightNode = loadNode(node.getLink());
        node.split(key, kOff, kLen, value, vOff, vLen, newNode, rightNode, mid);

        // A root split adds a level; the new root's link (leftmost child) is the old root, and its
        // one entry maps mid to newNode.
        if (node.getID() == root.getID())    // root has changed
        {
            BTreeNode newRoot = createNode(false);
            newRoot.setLink(root.getID());
            addCache(root);
            root = newRoot;
            level++;
            // Index entries store a child ID as a 4-byte int value.
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            root.insert(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length);
            return true;
        }

        byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
        // After the pop, peek(0) is the parent; if it is full, the recursion pops and splits it
        // with mid as the pending entry, and this can climb to the root.
        BTreeNode parent = stack.peek(0);
        if (!parent.insert(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length))
        {
            return split(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length, stack);
        }
        return true;
    }

    // split node append
    protected boolean splitAppend(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen,
            BTreeStack stack) throws CoreException
    {
        BTreeNode node = stack.pop();
        BTreeNode newNode = createNode(node.isLeaf());
        if (newNode.isLeaf())
        {
            leafCount++;
        }

        ByteVector mid = new ByteVector();
        if (node.isLeaf()) // node is leaf node
        {
            newNode.append(key, kOff, kLen, value, vOff, vLen);
            current.setLink(newNode.getID());
            newNode.setPLink(current.getID());
            mid.set(key, kOff, kLen);
            // The old leaf gets no more appends, so it is written to the file here.
            file.write(current);

            current = newNode;
        }
        else
        // node is index node
        {
            // value holds the child node ID, which becomes the new index node's leftmost child.
            newNode.setLink(ByteArrayUtil.readInt(value, vOff));
            mid.set(key, kOff, kLen);
        }

        if (node.getID() == root.getID())
        {
            BTreeNode newRoot = createNode(false);
            newRoot.setLink(root.getID());
            addCache(root);
            root = newRoot;
            level++;
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            root.append(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length);
            return true;
        }
        else
        {
            byte[] nodeID = ByteArrayUtil.intToByte(newNode.getID());
            BTreeNode parent = stack.peek(0);
            // Uses append rather than insert, so the separator goes at the parent's end; a full
            // parent recurses up in the same way.
            if (!parent.append(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length))
            {
                return splitAppend(mid.array, mid.off, mid.len, nodeID, 0, nodeID.length, stack);
            }
        }

        return true;
    }

    // index node merge
    protected void indexMerge(BTreeStack stack) throws CoreException
    {
        BTreeNode node = stack.pop();
        if (node.getID() == root.getID())
        {
            while (root.getCount() == 0 && !root.isLeaf())
            {
                int next = root.getLink();
                if (next >= 0)
                {
                    BTreeNode newRoot = loadNode(next);
                    free(root.getID());
                    root = newRoot;
                    level--;
                }
            }
            return;
        }

        BTreeNode parent = stack.peek(0);
        BTreeStack rightStack = null;
        int nid = node.getID();
        int scnt = stack.getCount();
        // Climbs the ancestors to the first one where the entry leading to the node has a
        // following entry; traversing with that key reaches the right sibling's subtree.
        for (int i = 0; i < scnt; i++)
        {
            BTreeNode n = stack.pop();
            int v = n.findValue(nid);
            int idx = n.afterSibling(v);
            if (idx >= 0) // find n as right sibling of node
            {
                byte[] key = n.getKey(idx);
                rightStack = traverse(key, 0, key.length);
                while (true)
                {
                    // The first stack held scnt ancestors plus the node, so popping rightStack
                    // down to scnt + 1 entries leaves the sibling on top at the node's depth.
                    if (scnt + 1 == rightStack.getCount()) // if right stack has the same level with
                                                           // left stack
                    {
                        break;
                    }
                    rightStack.pop();
                }
                break;
            }
            else
            {
                nid = n.getID();
            }
        }

        if (rightStack == null || rightStack.getCount() == 0) // no right sibling stack
        {
            return;
        }

        // has the same level with node
        BTreeNode right = rightStack.pop();
        int rightID = right.getID();
        byte[] key = null;
        int rcnt = rightStack.getCount();
        // Searches the right path's ancestors for the entry that points to right; its key is the
        // middle key that merge pulls down.
        for (int i = 0; i < rcnt; i++)
        {
            BTreeNode n = rightStack.peek(i);
            i++;
            int idx = n.findValue(rightID);
            if (idx >= 0)
            {
                key = n.getKey(idx);
                break;
            }
        }
        if (key == null)
        {
            return;
        }

        // When both nodes share a parent, the parent's entry for right is deleted, right is freed
        // and the parent is merged in turn if it underflows.
        int find = parent.findValue(rightID);
        if (find >= 0) // the right is the child of the parent
        {
            if (node.merge(right, null, key))
            {
                parent.delete(find);
                free(right.getID());
                if (parent.isUnderflow()) // parent is partially deficient
                {
                    indexMerge(rightStack);
                }
            }
        }
        else
        // the right is not the child of the parent
        {
            // When they do not share a parent, right hangs from a subtree whose separator lies
            // higher up. The nearest ancestor on its path with entries loses its first entry,
            // whose child becomes its leftmost link. That entry's key replaces the key in the
            // higher ancestor that leads into this subtree, with a split if it does not fit.
            if (node.merge(right, null, key))
            {
                int cnt = rightStack.getCount();
                for (int i = 0; i < cnt; i++)
                {
                    BTreeNode n = rightStack.pop();
                    if (n.getCount() > 0)
                    {
                        byte[] k = n.getKey(0);
                        n.setLink(ByteArrayUtil.readInt(n.getValue(0), 0));
                        int id = n.getID();
                        BTreeStack clone = rightStack.clone();
                        int ccnt = clone.getCount();
                        for (int j = 0; j < ccnt; j++)
                        {
                            BTreeNode nn = clone.pop();
                            if (nn == null)
                            {
                                break;
                            }
                            int idx = nn.findValue(id);
                            if (idx >= 0)
                            {
                                nn.delete(idx);
                                byte[] v = ByteArrayUtil.intToByte(id);
                                if (!nn.add(k, 0, k.length, v, 0, v.length))
                                {
                                    clone.push(nn);
                                    split(k, 0, k.length, v, 0, v.length, clone);
                                }
                                break;
                            }
                            else
                            {
                                id = nn.getID();
                            }
                        }
                        n.delete(0);
                        if (n.isUnderflow())
                        {
                            rightStack.push(n);
                            indexMerge(rightStack);
                        }
                        break;
                    }
                }
                free(right.getID());
            }
        }
    }

    // leaf node merge
    protected void merge(BTreeStack stack, int rightID) throws CoreException
    {
        BTreeNode node = stack.pop();
        BTreeNode parent = stack.peek(0);
        int find = parent.findValue(rightID);
        if (find < 0) // find right
        {
            BTreeStack rightStack = null;
            int nid = node.getID();
            int scnt = stack.getCount();
            for (int i = 0; i < scnt; i++)
            {
                BTreeNode n = stack.pop();
                int v = n.findValue(nid);
                int idx = n.afterSibling(v);
                if (idx >= 0) // find n as right sibling of node
                {
                    byte[] key = n.getKey(idx);
                    // Leaves all sit at one depth, so the leaf on top of the stack from traverse
                    // is already the right sibling, and no trimming is needed.
                    rightStack = traverse(key, 0, key.length);
                    break;
                }
                else
                {
                    nid = n.getID();
                }
            }

            if (rightStack == null || rightStack.getCount() == 0) // no right sibling stack
            {
                return;
            }
            BTreeNode right = rightStack.pop();
            // merge is also given the leaf after right, or null at the end of the chain.
            BTreeNode rightNode = loadNode(right.getLink());

            if (node.merge(right, rightNode, null)) // merge right sibling
            {
                int cnt = rightStack.getCount();
                for (int i = 0; i < cnt; i++)
                {
                    BTreeNode n = rightStack.pop();
                    if (n.getCount() > 0)
                    {
                        byte[] k = n.getKey(0);
                        n.setLink(ByteArrayUtil.readInt(n.getValue(0), 0));
                        int id = n.getID();
                        BTreeStack clone = rightStack.clone();
                        int ccnt = clone.getCount();
                        for (int j = 0; j < ccnt; j++)
                        {
                            BTreeNode nn = clone.pop();
                            if (nn == null)
                            {
                                break;
                            }
                            int idx = nn.findValue(id);
                            if (idx >= 0)
                            {
                                nn.delete(idx);
                                byte[] v = ByteArrayUtil.intToByte(id);
                                if (!nn.add(k, 0, k.length, v, 0, v.length))
                                {
                                    clone.push(nn);
                                    split(k, 0, k.length, v, 0, v.length, clone);
                                }
                                break;
                            }
                            else
                            {
                                id = nn.getID();
                            }
                        }
                        n.delete(0);
                        if (n.isUnderflow())
                        {
                            rightStack.push(n);
                            indexMerge(rightStack);
                        }
                        break;
                    }
                }
                free(right.getID());
                leafCount--;
            }
        }
        else
        // If the node to the right is the child of parent
        {
            BTreeNode right = loadNode(rightID);
            BTreeNode rightNode = loadNode(right.getLink());
            if (node.merge(right, rightNode, null)) // merges leaf nodes
            {
                parent.delete(find);    // deletes parent entry
                free(right.getID());    // frees node
                leafCount--;
                if (parent.isUnderflow()) // parent is partially deficient
                {
                    indexMerge(stack);
                }
            }
        }
    }

    // traverses the tree to the leaf node
    protected BTreeStack traverse(byte[] key, int off, int len) throws CoreException
    {
        BTreeStack stack = new BTreeStack(level);
        BTreeNode node = null;
        int nodeID;
        for (node = root; !node.isLeaf(); node = loadNode(nodeID))
        {
            stack.push(node);
            nodeID = node.next(key, off, len);
            if (nodeID < 0)
            {
                throw new CoreException("Error has occurred while find the entry in the tree.");
            }
        }
        stack.push(node);

        return stack;
    }

    // create cache key
    protected byte[] createCacheKey(int blockID)
    {
        byte[] key = new byte[8];
        ByteArrayUtil.writeInt(key, 0, sharedID);
        ByteArrayUtil.writeInt(key, 4, blockID);

        return key;
    }

    // write block
    public void writeBlock(Block block) throws CoreException
    {
        file.write(block);
    }

    // get the first leaf node
    public BTreeNode getFirstLeafNode() throws CoreException
    {
        lock.lock();
        try
        {
            BTreeNode firstNode = null;
            int nodeID;
            for (firstNode = root; !firstNode.isLeaf(); firstNode = loadNode(nodeID))
            {
                nodeID = firstNode.getLink();
                if (nodeID < 0)
                {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
            }
            return firstNode;
        }
        finally
        {
            lock.unlock();
        }
    }

    // load a node from the cache or the file
    public BTreeNode loadNode(int id) throws CoreException
    {
        if (id < 0)
        {
            return null;
        }
        BTreeNode node = null;
        Block block = cache.get(createCacheKey(id));
        if (block == null)
        {
            byte[] data = file.read(id);
            node = (BTreeNode) factory.create(id, data);
            addCache(node);
        }
        else
        {
            node = (BTreeNode) block;
        }
        return node;
    }

    // get root node
    public BTreeNode getRoot()
    {
        return root;
    }

    // get level
    public int getLevel()
    {
        return level;
    }

    // whether finds the key in the tree and return true or false
    public boolean exist(byte[] key, int off, int len) throws CoreException
    {
        lock.lock();
        try
        {
            BTreeNode node = null;
            int nodeID;
            for (node = root; !node.isLeaf(); node = loadNode(nodeID))
            {
                nodeID = node.next(key, off, len);
                if (nodeID < 0)
                {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
            }
            return node.isExist(key, off, len);
        }
        finally
        {
            lock.unlock();
        }
    }

    // finds the key in the tree
    public byte[] find(byte[] key, int off, int len) throws CoreException
    {
        lock.lock();
        try
        {
            BTreeNode node = null;
            int nodeID;
            for (node = root; !node.isLeaf(); node = loadNode(nodeID))
            {
                nodeID = node.next(key, off, len);
                if (nodeID < 0)
                {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
            }

            return node.find(key, off, len);
        }
        finally
        {
            lock.unlock();
        }
    }

    // finds the key in the tree and return leaf node
    public BTreeNode findNode(byte[] key, int off, int len) throws CoreException
    {
        lock.lock();
        try
        {
            BTreeNode node = null;
            int nodeID;
            for (node = root; !node.isLeaf(); node = loadNode(nodeID))
            {
                nodeID = node.next(key, off, len);
                if (nodeID < 0)
                {
                    throw new CoreException("Error has occurred while find the entry in the tree.");
                }
            }
            return node;
        }
        finally
        {
            lock.unlock();
        }
    }

    // inserts the key into the tree
    public boolean insert(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen)
            throws CoreException
    {
        lock.lock();
        try
        {
            BTreeStack stack = traverse(key, kOff, kLen);
            BTreeNode leaf = stack.peek(0);
            if (!leaf.insert(key, kOff, kLen, value, vOff, vLen))
            {
                split(key, kOff, kLen, value, vOff, vLen, stack);
            }
            stack.clear();
        }
        finally
        {
            lock.unlock();
        }
        return true;
    }

    // updates key to the tree
    public boolean update(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen)
            throws CoreException
    {
        lock.lock();
        try
        {
            BTreeStack stack = traverse(key, kOff, kLen);
            BTreeNode leaf = stack.peek(0);

            if (!leaf.update(key, kOff, kLen, value, vOff, vLen))
            {
                leaf.delete(key, kOff, kLen);
                return split(key, kOff, kLen, value, vOff, vLen, stack);
            }
            stack.clear();
        }
        finally
        {
            lock.unlock();
        }

        return true;
    }

    // deletes the key and the entry from the tree
    public void delete(byte[] key, int off, int len) throws CoreException
    {
        lock.lock();
        try
        {
            BTreeStack stack = traverse(key, off, len);
            BTreeNode leaf = stack.peek(0);

            if (leaf.delete(key, off, len) && leaf.isUnderflow())
            {
                int rightID = leaf.getLink();
                if (rightID > 0)
                {
                    merge(stack, rightID);
                }
            }
            stack.clear();
        }
        finally
        {
            lock.unlock();
        }
    }

    // appends the key to the current leaf node, splitting when it is full
    public boolean append(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen)
            throws CoreException
    {
        lock.lock();
        try
        {
            current = loadNode(current.getID());
            if (!current.append(key, kOff, kLen, value, vOff, vLen))
            {
                BTreeStack stack = traverse(key, kOff, kLen);
                splitAppend(key, kOff, kLen, value, vOff, vLen, stack);
                stack.clear();
            }
        }
        finally
        {
            lock.unlock();
        }
        return true;
    }

    // checks and inserts the key into the tree
    public boolean checkInsert(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen)
            throws CoreException
    {
        lock.lock();
        try
        {
            BTreeStack stack = traverse(key, kOff, kLen);
            BTreeNode leaf = stack.peek(0);
            if (leaf.isExist(key, kOff, kLen))  // if the key exists
            {
                stack.clear();
                return false;
            }
            if (!leaf.insert(key, kOff, kLen, value, vOff, vLen))
            {
                split(key, kOff, kLen, value, vOff, vLen, stack);
            }
            stack.clear();
        }
        finally
        {
            lock.unlock();
        }
        return true;
    }

    // checks and deletes the key and the entry from the tree
    public boolean checkDelete(byte[] key, int off, int len) throws CoreException
    {
        lock.lock();
        try
        {
            BTreeStack stack = traverse(key, off, len);
            BTreeNode leaf = stack.peek(0);
            if (leaf.isExist(key, off, len)) // if the key exists
            {
                if (leaf.delete(key, off, len) && leaf.isUnderflow())
                {
                    int rightID = leaf.getLink();
                    if (rightID > 0)
                    {
                        merge(stack, rightID);
                    }
                }
                stack.clear();
                return true;
            }
            stack.clear();
        }
        finally
        {
            lock.unlock();
        }
        return false;
    }

    // writes cache to file
    public void writeCache() throws CoreException
    {
        // get remove IDs
        List<Integer> remove = new ArrayList<Integer>();
        SharedBlockCache.EntryIterator iter = cache.getIterator();
        while (iter.hasNext())
        {
            SharedBlockCache.Entry e = iter.next();
            int key = ByteArrayUtil.readInt(e.key, 0);
            if (key != sharedID)
            {
                continue;
            }
            Block block = e.value;
            if (block.getChanged())
            {
                file.write(block);
            }
            remove.add(block.getID());
        }
        iter.close();

        // remove a cache node
        for (int id : remove)
        {
            cache.remove(createCacheKey(id));
        }
    }

    // write free
    public void writeFree() throws CoreException
    {
        if (free != null && free.getChanged())
        {
            file.write(free);
        }
    }

    // flush only current BTree
    public void flush() throws CoreException
    {
        lock.lock();
        try
        {
            file.write(root);
            writeCache();
            writeHeader();
            writeFree();
        }
        finally
        {
            lock.unlock();
        }
    }

    // clears the file
    public void clear() throws CoreException
    {
        lock.lock();
        try
        {
            writeCache();
            file.clear();
            initHeader();
        }
        finally
        {
            lock.unlock();
        }
    }

    // closes the file
    public void close() throws CoreException
    {
        lock.lock();
        try
        {
            flush();
            file.close();
        }
        finally
        {
            lock.unlock();
        }
        this.file = null;
        this.factory = null;
        this.cache = null;
        this.scm = null;
        this.header = null;
        this.current = null;
        this.free = null;
        this.root = null;
        this.lock = null;
    }

    // closes and removes the file
    public void closeAndRemove() throws CoreException
    {
        lock.lock();
        try
        {
            file.close();
            file.remove();
        }
        finally
        {
            lock.unlock();
        }
        this.file = null;
        this.factory = null;
        this.cache = null;
        this.scm = null;
        this.header = null;
        this.current = null;
        this.free = null;
        this.root = null;
        this.lock = null;
    }
}
