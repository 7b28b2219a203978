/*
 * Reads and writes namespace prefix mappings for one service and store over a shared Client, both
 * through the same message type. Slot 2 of the request selects the operation: 0 fetches the whole
 * mapping, 1 sends new pairs in slots 3 and 4. Writes validate every prefix locally first, so an
 * illegal one throws before anything is sent.
 */
package com.list.ontobase.client.mgr;

import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.shared.impl.PrefixMappingImpl;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.util.XMLChar;

public class PrefixManager {
	
	private final String PREFIX_MSG = "com.list.ontobase.framework.msg.net.PrefixMappingMsg";
	
	private Client client;
	private String service;
	private String store;
	
	PrefixManager(Client client, String service, String store) throws OntoException {
		this.client = client;
		this.service = service;
		this.store = store;
	}
	
	/**
	 * Throws IllegalPrefixException unless <code>prefix</code> is empty or a legal NCName.
	 */
	private void checkLegal(String prefix) {
		// Only the empty string and valid NCNames pass; a null prefix fails here on length().
		if (!(prefix.length() == 0 || XMLChar.isValidNCName(prefix)))
			throw new PrefixMapping.IllegalPrefixException(prefix);
	}
	
	public Map<String,String> getNsPrefixMap() throws OntoException {
		MessageBody body = new MessageBody(3);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		body.setInt(2, 0);

		RequestMsg request = new RequestMsg(PREFIX_MSG, body);

		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			ArrayData data = (ArrayData)response.getData();
			AbsDataFrame[] arrayData = data.getValue();
			// The reply holds two parallel arrays, prefixes at index 0 and URIs at index 1; the
			// loop assumes uriData is at least as long as prefixData.
			AbsDataFrame[] prefixData = ((ArrayData)arrayData[0]).getValue();
			AbsDataFrame[] uriData = ((ArrayData)arrayData[1]).getValue();
			
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0;i < prefixData.length;i ++) {
				String pre = ((StringData)(prefixData[i])).getValue();
				// A null prefix is stored under the empty-string key; if the server sends the same
				// prefix twice, the later URI replaces the earlier one in the map.
				if (pre == null)
					pre = "";
				String uri = ((StringData)(uriData[i])).getValue();
				map.put(pre, uri);
			}
			return map;
		} else {
			String errorMsg = ((StringData)(response.getData())).getValue();
			throw new OntoException(errorMsg);
		}
	}
	
	public boolean setNsPrefix(String prefix, String uri) throws OntoException {
		Map<String, String> map = new HashMap<String, String>();
		map.put(prefix, uri);
		return setNsPrefix(map);
	}
	
	public boolean setNsPrefix(Map<String,String> map) throws OntoException {
		Set<Map.Entry<String, String>> set = map.entrySet();
		int size = set.size();
		Iterator<Map.Entry<String, String>> iter = set.iterator();
		StringData[] prefixData = new StringData[set.size()];
		StringData[] uriData = new StringData[set.size()];
		// The shared index i keeps each prefix at the same position as its URI in the two arrays;
		// an empty map sends two empty arrays.
		for (int i = 0;i < size;i ++) {
			Map.Entry<String,String> e = iter.next();
			String prefix = e.getKey();
			String uri = e.getValue();		
			this.checkLegal(prefix);
			PrefixMappingImpl.isNiceURI(uri);
			
			prefixData[i] = new StringData(prefix);
			uriData[i] = new StringData(uri);
		}
		
		MessageBody body = new MessageBody(5);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		body.setInt(2, 1);
		
		body.set(3, new ArrayData(prefixData));
		body.set(4, new ArrayData(uriData));

		RequestMsg request = new RequestMsg(PREFIX_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			return true;
		} else if (reCode == -1) {
			String errorMsg = ((StringData)(response.getData())).getValue();
			throw new OntoException(errorMsg);
		}
		return false;
	}

}
