/*
 * Maps a one-byte type tag to a NodeConverter so that Jena nodes can be turned into byte arrays
 * and back. The constructor fills a fixed tag table once, and every public method looks up its
 * converter through getConverter. Encoding takes the tag from the caller. Decoding reads the tag
 * from the first byte of the encoded slice, so writer and reader must agree on which tag leads
 * each value.
 */
package com.list.ontobase.core.repository;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.convert.BlankConverter;
import com.list.ontobase.core.repository.convert.CustomTypeCoverter;
import com.list.ontobase.core.repository.convert.PlainLiteralConverter;
import com.list.ontobase.core.repository.convert.TypedLiteralConverter;
import com.list.ontobase.core.repository.convert.URIConverter;

import java.util.HashMap;

public class ConvertManager {	
	// keyed by the type tag that leads each encoded value
	private HashMap<Byte, NodeConverter> map;
	
	private DatatypeManager dm;
	
	public ConvertManager(PrefixMappingManager mapping, DatatypeManager dm) throws CoreException {
		this.dm = dm;
		
		map = new HashMap<Byte, NodeConverter>();
		
		// One TypedLiteralConverter instance is shared by every typed-literal tag below, while
		// each plain-literal tag gets its own PlainLiteralConverter.
		TypedLiteralConverter tlConverter = new TypedLiteralConverter(dm);
		
		map.put((byte) 0, new URIConverter(mapping));
		
		map.put((byte) 16, new BlankConverter());
		
		map.put((byte) 33, new PlainLiteralConverter());
		map.put((byte) 32, new PlainLiteralConverter());
		map.put((byte) 34, new PlainLiteralConverter());
		
		map.put((byte) 49, tlConverter);
		map.put((byte) 50, tlConverter);
		map.put((byte) 51, tlConverter);
		map.put((byte) 52, tlConverter);
		map.put((byte) 53, tlConverter);
		map.put((byte) 54, tlConverter);
		map.put((byte) 55, tlConverter);
		map.put((byte) 56, tlConverter);
		map.put((byte) 57, tlConverter);
		map.put((byte) 89, tlConverter);
		
		map.put((byte) 58, tlConverter);
		map.put((byte) 59, tlConverter);
		map.put((byte) 60, tlConverter);
		map.put((byte) 61, tlConverter);
		map.put((byte) 62, tlConverter);
		
		map.put((byte) 63, tlConverter);
		map.put((byte) 64, tlConverter);
		map.put((byte) 85, tlConverter);
		map.put((byte) 88, tlConverter);
		
		map.put((byte) 65, tlConverter);
		map.put((byte) 66, tlConverter);
		map.put((byte) 67, tlConverter);
		map.put((byte) 68, tlConverter);
		
		map.put((byte) 69, tlConverter);
		map.put((byte) 70, tlConverter);
		map.put((byte) 71, tlConverter);
		map.put((byte) 72, tlConverter);
		map.put((byte) 73, tlConverter);
		map.put((byte) 74, tlConverter);
		map.put((byte) 75, tlConverter);
		map.put((byte) 87, tlConverter);
		map.put((byte) 76, tlConverter);
		map.put((byte) 86, tlConverter);
		map.put((byte) 77, tlConverter);
		map.put((byte) 78, tlConverter);
		map.put((byte) 79, tlConverter);
		map.put((byte) 80, tlConverter);
		map.put((byte) 81, tlConverter);
		map.put((byte) 82, tlConverter);
		map.put((byte) 83, tlConverter);
		map.put((byte) 84, tlConverter);
	}
	
	/**
	 * The result is never null: a tag missing from the table gets a new CustomTypeCoverter built
	 * on each call, and it is not cached in the map.
	 */
	public NodeConverter getConverter(byte type) throws CoreException {
		NodeConverter converter = map.get(type);
		if (converter == null)
			converter = new CustomTypeCoverter(dm);
		return converter;
	}
		
	/**
	 * The caller supplies the tag, and the same tag is passed on to the converter.
	 */
	public byte[] nodeToNormalize(byte type, Node node) throws CoreException {
		return getConverter(type).toNormalize(type, node);
	}
		
	public byte[] nodeToByte(byte type, Node node) throws CoreException {
		return getConverter(type).toByte(type, node);
	}
	
	/**
	 * The tag byte at data[off] stays inside the slice handed to the converter, so the converter
	 * reads it again as part of the len bytes.
	 */
	public Node byteToNode(byte[] data, int off, int len) throws CoreException {
		byte type = data[off];
		return getConverter(type).toNode(data, off, len);
	}
}
