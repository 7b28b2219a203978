/*
 * Converts RDF literal nodes to type-prefixed byte arrays and back. toNormalize writes the string
 * indexing value. toByte writes the lexical form, adding "@lang" for tagged literals. toNode
 * parses bytes in the toByte layout into a literal, with the datatype picked by the
 * DatatypeManager from the first byte.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class NameConverter implements NodeConverter {

	private DatatypeManager dm;
	public NameConverter( DatatypeManager _dm ) {
		dm = _dm;
	}

	public byte[] toNormalize(byte type, Node node) throws CoreException {
		// Requires a String indexing value, and any other type fails the cast.
		String idxValue = (String)node.getIndexingValue();
		byte[] ret = new byte[idxValue.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, idxValue);
		return ret;
	}

	public byte[] toByte(byte type, Node node) throws CoreException {
		String lex = node.getLiteralLexicalForm();
		String lang = node.getLiteralLanguage();
		// Text "q" tagged "nl" becomes "q@nl", stored in 1 + 4*2 = 9 bytes.
		if( lang != null && !lang.equals("") ) lex += '@' + lang;
		byte[] ret = new byte[lex.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	public Node toNode(byte[] data, int off, int len)
			throws CoreException {
		
		byte type = data[off];
		// Skips the leading type byte and decodes the following len-1 bytes.
		String lex = ByteArrayUtil.readString(data, off+1, len-1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);
		// Splitting at the last '@' recovers the language that toByte appended.
		int i = lex.lastIndexOf('@');
		if( i != -1 ) {
			int length = lex.length();
			String le = lex.substring(0,i);
			String lang = lex.substring(i+1, length);
			return Node.createLiteral(le, lang, dtype);
		} else return Node.createLiteral(lex, null, dtype);
	}

}
