/*
 * Encodes a binding as a fixed-length byte key and decodes it back. The key holds the variable ids
 * in a fixed order with the sort variable first, then the sorted join ids. Four-byte min and max
 * keys built from the sort variable alone bound the join range scans.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.inference.rete.bind.ReteBindingMap;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BetaMemoryKeyMaker {


	private List<Var> vars;
	private int level;
	private int keyLength;
	
	public BetaMemoryKeyMaker(Var sort, Set<Var> betaVars, int level){
		vars = initVars(sort, betaVars);
		this.level = level;
		// one int per variable followed by one int per join level
		this.keyLength = (vars.size() + level)* 4 ;
	}
	
	
	/**
	 * The sort variable goes first because the range bounds cover only the first four bytes; beta
	 * variables already listed are skipped. Example: sort ?x with {?x, ?y} and level 2 gives [?x,
	 * ?y] and a 16-byte key.
	 */
	private List<Var> initVars(Var sort, Set<Var> betaVars){
		List<Var> vars = new ArrayList<Var>();
		vars.add(sort);
		Iterator<Var> iter = betaVars.iterator();
		while(iter.hasNext()){
			Var v = iter.next();
			if(!vars.contains(v)){
				vars.add(v);
			}
		}
		return vars;
	}
	
	public int getKeyLength(){
		return keyLength;
	}
	
	public byte[] makeKey(ReteBinding bind){
		byte [] key = new byte[keyLength];
		int i=0;
		for(i=0;i<vars.size();i++){
			Var v = vars.get(i);
			int id = bind.getID(v);
			ByteArrayUtil.writeInt(key, i*4, id);
		}
		List<Integer> tids = bind.getJoinInformation();
		// Sorting makes the key independent of the order the join ids were collected in, so the
		// same set yields the same key for lookup and delete; with fewer ids than level the
		// trailing bytes stay zero.
		Collections.sort(tids);
		for(int j=0;j<tids.size();j++){
			int id = tids.get(j);
			ByteArrayUtil.writeInt(key, (i + j)*4, id);
		}
		
		return key;
	}


	public byte[] makeKey(ReteBinding bind,int oldID, int newID){
		byte [] key = new byte[keyLength];
		int i=0;
		for(i=0;i<vars.size();i++){
			Var v = vars.get(i);
			int id = bind.getID(v);
			ByteArrayUtil.writeInt(key, i*4, id);
		}
		List<Integer> tids = bind.getJoinInformation();
		for(int j=0;j<tids.size();j++){
			int id = tids.get(j);
			// Only the first occurrence of oldID is replaced; join ids [4, 9] with oldID 9 and
			// newID 2 become [2, 4] after sorting.
			if(id == oldID){
				tids.set(j,newID);
				break;
			}
		}
		Collections.sort(tids);
		for(int j=0;j<tids.size();j++){
			int id = tids.get(j);
			ByteArrayUtil.writeInt(key, (i + j)*4, id);
		}
		
		return key;
	}
	
	public byte[] makeMinKey(ReteBinding bind){
		byte [] key = new byte[4];
		if(bind == null){
			ByteArrayUtil.writeInt(key, 0, 0);
		}else{
			Var firstVar = vars.get(0);
			int id = bind.getID(firstVar);
			// An unbound sort variable (id 0) falls back to the full-scan bound.
			if(id == 0){
				ByteArrayUtil.writeInt(key, 0, 0);
			}else{
				ByteArrayUtil.writeInt(key, 0, id);	
			}
		}
		return key;
	}

	public byte[] makeMaxKey(ReteBinding bind){
		byte [] key = new byte[4];
		if(bind == null){
			ByteArrayUtil.writeInt(key, 0, Integer.MIN_VALUE);
		}else{
			Var firstVar = vars.get(0);
			int id = bind.getID(firstVar);
			if(id == 0){
				ByteArrayUtil.writeInt(key, 0, Integer.MIN_VALUE);
			}else{
				// The upper bound is the next id, so for id 7 the range runs from 7 to 8.
				ByteArrayUtil.writeInt(key, 0, id + 1);
			}
		}
		return key;
	}
	
	
	public ReteBinding restoreKey(byte[] key){
		ReteBinding bind = new ReteBindingMap();
		int i = 0;
		for(i=0;i<vars.size();i++){
			Var v = vars.get(i);
			int id = ByteArrayUtil.readInt(key, i*4);
			bind.addID(v, id);
		}
		// Reads exactly level join ids, the slots makeKey's layout reserves after the variable
		// ids.
		for(int j=0;j<level;j++){
			int id = ByteArrayUtil.readInt(key, (i + j)*4);
			bind.addJoinInformation(id);
		}
		
		return bind;
	}
	
	

}
