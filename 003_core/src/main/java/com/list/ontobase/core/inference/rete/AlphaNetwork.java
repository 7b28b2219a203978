package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * This class implements the hashing table that matches triples to their alpha memory nodes.
 * Different from original design, here I want to find all alpha nodes that match the incoming
 * triple. For that, the key will be the triple patterns that this alpha node cares. There
 * are total 8 key for the incoming triple for look up. 
 * 
 */
public class AlphaNetwork {
	
	/** map from triple pattern to alpha nodes */
	private AlphaNetworkMap alphaIndex = new AlphaNetworkMap();
	
	/**
	 * Default constructor.
	 */
	public AlphaNetwork() {
		// Repeats the field initialiser, so the map is created twice.
		alphaIndex = new AlphaNetworkMap();
	}
	
	/**
	 * Make all the triple keys to lookup the alpha nodes.
	 * 
	 * @param sub
	 * 			the subject
	 * @param pre
	 * 			the predicate
	 * @param obj
	 * 			the object
	 * @return the key
	 */
	private byte[] makeKey(int sub, int pre, int obj) {
		// The key is the three IDs written at offsets 0, 4 and 8 (12 bytes), with 0 marking a
		// position the alpha node does not constrain.
		byte[]key = new byte[12];
		ByteArrayUtil.writeInt(key, 0, sub);
		ByteArrayUtil.writeInt(key, 4, pre);
		ByteArrayUtil.writeInt(key, 8, obj);
		return key;
	}
	
	/**
	 * Find the result in the alphaIndex map.
	 * 
	 * @param result
	 * 		  avoid add dumplicate values
	 * @param key
	 * 	      the key of the map  
	 */
	private void find(Set<Integer> result, byte[] key) {
		int[] value = alphaIndex.get(key, 0, key.length);
		if (value != null) {
			for (int i = 0; i < value.length; i++)
				result.add(value[i]);
		}
		else {
			return;
		}
	}
	
	/**
	 * Add the alpha node to the alpha network. 
	 * 
	 * @param sub
	 *        the subject
	 * @param pre
	 * 		  the predicate
	 * @param obj
	 * 		  the object
	 * @param id
	 * 		  the alpha node to be added          
	 */
	public void addNetwork(int sub, int pre, int obj, int id) throws CoreException {
		byte[] key = makeKey(sub,pre,obj);
		int[] value = new int[1];
		value[0] = id;
		int[] result = alphaIndex.get(key, 0, key.length);
		// The key already in the map
		if (result != null) {
			// add the alpha node to existed key
			for (int i = 0; i < result.length; i++)
				if (result[i] == id)
					return;
			// The array is rebuilt and put back after remove, presumably so the map never holds
			// two values for one key. Duplicate IDs are ignored.
			int[] newResult = new int[result.length + 1];
			System.arraycopy(result, 0, newResult, 0, result.length);
			newResult[result.length] = id;
			
			alphaIndex.remove(key, 0, key.length);
			alphaIndex.put(key, 0, key.length, newResult, 0, newResult.length);
		} else {
			alphaIndex.put(key, 0, key.length, value, 0, value.length);
		}
	} 
	
	/**
	 *  Delete the alpha node in the alpha network.
	 * 
	 * @param sub
	 * 		  the subject
	 * @param pre
	 * 		  the predicate
	 * @param obj
	 * 		  the object
	 * @param id
	 * 		  the alpha node to be deleted
	 */
	public void deleteNetwork(int sub, int pre, int obj, int id) throws CoreException {
		byte[] key = makeKey(sub,pre,obj);
		int[] result = alphaIndex.get(key, 0, key.length);
				
		if (result != null) {
			// judge whether delete the alpha node exists or not
			boolean contains = false;
			for (int i = 0; i < result.length; i++) {
				if (result[i] == id) {
					contains = true;
					break;
				}
			}
			
			if (!contains) 
				return;
			
			// there only contains one alpha node
			if (result.length == 1) {
				alphaIndex.remove(key, 0, key.length);
				return;
			}
			
			int[] newResult = new int[result.length - 1];
			int curr = 0;
			
			for (int i = 0; i < result.length; i++) {
				int newID = result[i];
				if (newID != id) {
					newResult[curr] = newID;
					curr++;
				}
			}
			alphaIndex.remove(key, 0, key.length);
			alphaIndex.put(key, 0, key.length, newResult, 0, newResult.length);
		} 
	}	
	
	/** 
	 * find the triple.
	 * 
	 * @param sub
	 *        the subject
	 * @param pre
	 * 		  the predicate
	 * @param obj
	 * 		  the object
	 * @return the alpha nodes that match the incoming triple
	 */
	public Set<Integer> find(int sub, int pre, int obj) {
		// Checks all 8 combinations of each position being constrained or wildcard. The TreeSet
		// removes duplicate IDs and returns them in ascending order.
		Set<Integer> result = new TreeSet<Integer>();
		find(result, makeKey(sub, 0, 0));
		find(result, makeKey(0, pre, 0));
		find(result, makeKey(0, 0, obj));
		find(result, makeKey(sub, pre, 0));
		find(result, makeKey(sub, 0, obj));
		find(result, makeKey(0, pre, obj));
		find(result, makeKey(sub, pre, obj));
		find(result, makeKey(0, 0, 0));
		return result;
	}
}
