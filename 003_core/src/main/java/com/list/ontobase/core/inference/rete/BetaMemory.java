/*
 * Stores the partial matches of one join node as fixed-length keys in a B-tree and answers lookups
 * against it. BetaMemoryKeyMaker turns each binding into a key, and its key length also sizes the
 * tree nodes, so the key maker must exist before the factory and tree are built. Insert, remove
 * and update work on whole keys with empty values. joinIterator scans the keys that share a
 * probe's sort-variable value and merges each hit with the probe through the inner iterator.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.SharedBlockCache;
import com.list.ontobase.core.common.btree.BTreeNodeFixedFactory;
import com.list.ontobase.core.common.btree.SharedCacheBTreeManager;
import com.list.ontobase.core.inference.rete.bind.ReteBindingMap;
import com.list.ontobase.core.inference.rete.iter.ReteQueryIterBase;

import java.util.Iterator;
import java.util.Set;

public class BetaMemory {

	
	private BetaMemoryKeyMaker keyMaker;
	private BTreeNodeFixedFactory factory;
	private int id;
	private String name;
	private BetaMemoryTree tree;

	public BetaMemory(boolean create, BetaNetwork network, Var sort, Set<Var> betaVars, int level, SharedBlockCache cache, SharedCacheBTreeManager scm, int id, String name) throws CoreException{
		this.id = id;
		this.name = name;
		this.keyMaker = new BetaMemoryKeyMaker(sort, betaVars, level);
		this.factory = new BTreeNodeFixedFactory(network.getNodeLength(), keyMaker.getKeyLength(), 0);
		this.tree = new BetaMemoryTree(create, name, network.getDivSize(), network.getTempCacheSize(), factory, cache, scm, id);
		// Registering under the same id the tree was built with lets the shared cache manager
		// reach this tree.
		scm.addSharedCacheBTree(id, tree);
	}
	

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public int getKeySize() {
		return keyMaker.getKeyLength();
	}

	
	public BetaMemoryTree getTree() {
		return tree;
	}
	
	public byte[] makeKey(ReteBinding bind) {
		return keyMaker.makeKey(bind);
	}
	
	public boolean insertEntry(ReteBinding bind) throws CoreException{
		byte[] key = keyMaker.makeKey(bind);
		// The key alone carries the binding, so the stored value is an empty array; the returned
		// flag comes straight from checkInsert.
		return tree.checkInsert(key, 0, key.length, new byte[0], 0,0);
	}
	
	public boolean removeEntry(ReteBinding bind) throws CoreException{
		byte[] key = keyMaker.makeKey(bind);
		return tree.checkDelete(key, 0, key.length);
	}
	
	/**
	 * Looks up the key built from the current join information; if present it is deleted and
	 * reinserted with the first join id equal to oldID replaced by newID. Returns false and
	 * changes nothing when the key is absent.
	 */
	public boolean updateEntry(ReteBinding bind, int oldID, int newID) throws CoreException{
		byte[] key = keyMaker.makeKey(bind);
		if(tree.exist(key, 0, key.length)){
			tree.delete(key, 0, key.length);
			key = keyMaker.makeKey(bind, oldID, newID);
			tree.checkInsert(key, 0, key.length, new byte[0] , 0, 0);
			return true;
		}
		return false;
	}
	
	public ReteQueryIterator joinIterator(ReteBinding bind) throws CoreException{
		// Bounds come from the probe's sort variable only, so the range can include entries that
		// clash on other variables; the iterator filters those out.
		byte[] min = keyMaker.makeMinKey(bind);
		byte[] max = keyMaker.makeMaxKey(bind);
		BetaMemoryTreeIterator iter = tree.findRange(min, max);
		return new BetaMemoryIterator(iter, bind, keyMaker);
	}
	
	public ReteQueryIterator getIterator() throws CoreException{
		// A null binding gives the bounds used to scan every stored key.
		byte[] min = keyMaker.makeMinKey(null);
		byte[] max = keyMaker.makeMaxKey(null);
		BetaMemoryTreeIterator iter = tree.findRange(min, max);
		return new BetaMemoryIterator(iter, null, keyMaker);
	}
	
	class BetaMemoryIterator extends ReteQueryIterBase{
		private BetaMemoryTreeIterator iter;
		private ReteBinding bind;
		private BetaMemoryKeyMaker keyMaker;
		private ReteBinding slot;
		
		public BetaMemoryIterator(BetaMemoryTreeIterator iter, ReteBinding bind, BetaMemoryKeyMaker keyMaker){
			this.iter = iter;
			this.bind = bind;
			this.keyMaker = keyMaker;
			// Prefetching here fills slot so hasNextBinding answers correctly before the first
			// move.
			findNext();
			
		}
		
		/**
		 * Copies the stored binding and adds each variable of the probe, treating id 0 in the copy
		 * as unbound. Example: stored ?x=5 ?y=7 with probe ?x=5 ?z=3 gives ?x=5 ?y=7 ?z=3, while a
		 * probe with ?y=8 gives null. On success the probe's join ids are appended.
		 */
		private ReteBinding mapper(ReteBinding bind, ReteBinding curr){
			ReteBinding b = new ReteBindingMap(bind);
			Iterator<Var> iter = curr.vars();
			while(iter.hasNext()){
				Var var = iter.next();
				int x = b.getID(var);
				if(x == 0){
					int nodeid = curr.getID(var);
					b.addID(var, nodeid);
				}else{
					int nodeid = curr.getID(var);
					if(x!= nodeid){
						return null;
					}
				}
			}
			
			b.addJoinInformation(curr.getJoinInformation());
			
			return  b;
		}
		
		private void findNext(){
			if(bind != null){
			
				// Skips stored keys that fail to merge until one matches or the range is
				// exhausted, which leaves slot null.
				while(true){
					if(iter.hasNext()){
						byte[] next = iter.next();
						ReteBinding result = keyMaker.restoreKey(next);
						ReteBinding re = mapper(result, bind);
						if(re != null){
							slot = re;
							break;
						}
					}else{
						slot = null;
						break;
					}
				}
		
			
			}else{
				if(iter.hasNext()){
					byte[] next = iter.next();
					ReteBinding result = keyMaker.restoreKey(next);
					slot = result;
				}else{
					slot = null;
				}
			}
		}
		@Override
		protected boolean hasNextBinding() {
			if(slot == null){
				return false;
			}else{
				return true;
			}
		}

		@Override
		protected ReteBinding moveToNextBinding() {
			// Returns the prefetched binding and loads the following one, so slot always holds the
			// next result or null.
			ReteBinding ret = slot;
			findNext();
			return ret;
		}

		@Override
		protected void closeIterator() {
			if(iter != null){
				iter.close();
			}
			iter = null;
			bind = null;
			keyMaker = null;
			slot = null;
		}
		
		
		
	}
	
	
	public void init() throws CoreException{
		
	}
	
	public void clear() throws CoreException{
		tree.clear();
	}
	
	public void flush() throws CoreException{
		tree.flush();
	}
	
	/**
	 * The tree and key maker are nulled after closing, so this memory cannot be used again;
	 * closeAndRemove below ends the same way.
	 */
	public void close() throws CoreException{
		tree.close();
		keyMaker = null;
		factory = null;
		tree = null;
	}
	
	public void closeAndRemove() throws CoreException{
		tree.closeAndRemove();
		keyMaker = null;
		factory = null;
		tree = null;
	}

	
}
