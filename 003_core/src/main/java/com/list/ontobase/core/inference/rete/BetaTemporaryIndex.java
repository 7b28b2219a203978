/*
 * Keeps a temporary set of triples, each keyed by its subject, predicate and object IDs and mapped
 * to its triple ID. Entries first go into an in-memory map, and once that map passes its size
 * limit, all later entries go to a disk-backed B-tree in a temporary file instead. Lookups check
 * the map first and then the tree. The iterator first drains the map, removing each entry it
 * returns, and then walks the B-tree leaves in link order.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.btree.BTree;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFixedFactory;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BetaTemporaryIndex {
	
	/**
	 * Largest map size before entries spill to the B-tree: half the cache divided by the 16 bytes
	 * of one entry, capped at 3,000,000.
	 */
	private int maxCount;
	private Map<NodeID, Integer> hash;
	private BTree tree;
	/**
	 * Set once the map has overflowed; from then on every add goes to the B-tree, while entries
	 * already in the map stay there.
	 */
	private boolean hashFull;
	
	public BetaTemporaryIndex(String name, int divSize, int nodeLength, int cacheSize, String tempDir) throws CoreException{
		int idx = name.lastIndexOf(File.separator);
		String tempName = null;
		if(idx != -1){
			tempName = tempDir + File.separator + name.substring(idx) + ".tmpidx";
		}else{
			tempName = tempDir + File.separator + "tmpidx";
		}
		// append a suffix until the temporary file name is not taken
		int cnt = 0;
		while(true){
			if(!(new File(tempName)).exists())
				break;
			tempName += cnt;
		}
		
		// Fixed-size tree nodes: 12-byte keys (sid, pid, oid as three 4-byte ints) and 4-byte
		// values (tid), the same layout the add and find methods build.
		BTreeNodeFixedFactory factory = new BTreeNodeFixedFactory(nodeLength, 12, 4);
		tree = new BTree(true, tempName, divSize, cacheSize / 2, factory);
		
		int keySize = 12;
		int valueSize = 4;
		
		// Worked example: cacheSize 1,000,000 gives 500,000 / 16 = 31,250 map entries; the other
		// half of the cache goes to the B-tree above.
		maxCount = (cacheSize / 2) / (keySize + valueSize);
		if(maxCount > 3000000){
			maxCount = 3000000;
		}
		hash = new HashMap<NodeID, Integer>(maxCount);
		hashFull = false;	
	}
	
	public void addTempIndex(NodeID info) throws CoreException{
		if(hashFull){
			// Key layout is sid at offset 0, pid at 4 and oid at 8, so the key depends only on
			// these three IDs, never on tid.
			byte[] key = new byte[12];
			ByteArrayUtil.writeInt(key, 0, info.sid);
			ByteArrayUtil.writeInt(key, 4, info.pid);
			ByteArrayUtil.writeInt(key, 8, info.oid);
			byte[] value = ByteArrayUtil.intToByte(info.tid);
			tree.insert(key, 0, 12, value, 0, 4);
		}else{
			int keySize = 12;
			int valueSize = 4;
			
			// once the in-memory map exceeds its limit, further entries go to the B-tree
			if(hash.size() > maxCount){
				byte[] key = new byte[keySize];
				ByteArrayUtil.writeInt(key, 0, info.sid);
				ByteArrayUtil.writeInt(key, 4, info.pid);
				ByteArrayUtil.writeInt(key, 8, info.oid);
				byte[] value = ByteArrayUtil.intToByte(info.tid);
				tree.insert(key, 0, keySize, value, 0, valueSize);
				hashFull = true;
			}else{
				hash.put(info, info.tid);
			}
		}
	}
	
	public int findTempIndex(NodeID info) throws CoreException{
		if(hashFull){
			// The map still holds the entries added before the overflow, so it is checked before
			// the tree.
			Integer v = hash.get(info);
			if(v == null){
				byte[] key = new byte[12];
				ByteArrayUtil.writeInt(key, 0, info.sid);
				ByteArrayUtil.writeInt(key, 4, info.pid);
				ByteArrayUtil.writeInt(key, 8, info.oid);
				byte[] value = tree.find(key, 0, 12);
				if(value == null){
					// 0 is the "not present" answer for both stores, so callers treat a tid of 0
					// as unknown.
					return 0;
				}
				return ByteArrayUtil.readInt(value, 0);
			}else{
				return v.intValue();
			}
		}else{
			Integer v = hash.get(info);
			if(v == null){
				return 0;
			}
			return v.intValue();
		}
	}
	
	/**
	 * Both branches drop the map for a new one; the B-tree is only cleared if it was used, and
	 * afterwards adds go to the map again.
	 */
	public void clear() throws CoreException{
		if(hashFull){
			hash = new HashMap<NodeID, Integer>();
			tree.clear();
		}else{
			hash = new HashMap<NodeID, Integer>();
		}
		hashFull = false;
	}
	
	public void close() throws CoreException{
		tree.close();
		hash = null;
		tree = null;
	}

	public void closeAndRemove() throws CoreException{
		// Empties the map and tree before the tree's file is closed and removed; the instance
		// cannot be used after this, as tree is null.
		clear();
		tree.closeAndRemove();
		hash = null;
		tree = null;
	}

	
	public TempIterator getIterator() throws CoreException{
		return new TempIterator();
	}
	
	/**
	 * Iteration consumes the map: each entry it returns is removed from hash, so after a full pass
	 * the map is empty. Only the B-tree's contents survive it.
	 */
	class TempIterator{
		
		private BTreeNode node;
		private int cnt;
		private int retCnt;
		private NodeID next;

		public TempIterator() throws CoreException{
			// Fetches one entry ahead, so hasNext only needs to check whether next is null.
			findNext();
		}
		
		private void findNext() throws CoreException{
			if(hashFull){
				if(hash.size() > 0){
					// Takes any key and removes it, so the map is drained in HashMap order before
					// the tree is touched.
					Iterator<NodeID> iter = hash.keySet().iterator();
					next =  iter.next();
					hash.remove(next);
				}else{
					// First visit to the tree: start at the leftmost leaf with its entry counter
					// at 0.
					if(node == null){
						node = tree.getFirstLeafNode();
						cnt = node.getCount();
						retCnt = 0;
					}
					
					// Current leaf used up: follow its link to the next leaf; a link of -1 marks
					// the last leaf and ends iteration.
					if(cnt == retCnt){
						int link = node.getLink();
						if(link == -1){
							next = null;
							return;
						}
						node = tree.loadNode(node.getLink());
						cnt = node.getCount();
						retCnt = 0;
					}
					byte[] key = node.getKey(retCnt);
					byte[] value = node.getValue(retCnt);
					retCnt++;
					NodeID info = new NodeID();
					// Rebuilds the NodeID from the 12-byte key and 4-byte value, reversing the
					// layout written by addTempIndex.
					info.sid = ByteArrayUtil.readInt(key, 0);
					info.pid = ByteArrayUtil.readInt(key, 4);
					info.oid = ByteArrayUtil.readInt(key, 8);
					info.tid = ByteArrayUtil.readInt(value, 0);
					next = info;
				}
			}else{
				if(hash.size() > 0){
					Iterator<NodeID> iter = hash.keySet().iterator();
					next =  iter.next();
					hash.remove(next);
				}else{
					next = null;
				}
			}
		}
		
		public boolean hasNext(){
			if(next == null)
				return false;
			return true;
		}
		
		public NodeID next() throws CoreException{
			NodeID ret = next;
			findNext();
			return ret;
		}
		
	}
	
}
