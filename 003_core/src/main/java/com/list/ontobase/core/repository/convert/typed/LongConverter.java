/*
 * Turns RDF literal nodes into type-prefixed byte arrays and back. toNormalize writes an Integer
 * indexing value as 4 bytes, a Long as 8 bytes, and a String as text. toByte writes the lexical
 * form with any language tag as text. toNode reads that toByte layout, asking the DatatypeManager
 * for the datatype of the leading type byte.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class LongConverter implements NodeConverter {

	private DatatypeManager dm;
	public LongConverter( DatatypeManager _dm ) {
		dm = _dm;
	}

	public byte[] toNormalize(byte type, Node node) throws CoreException {
		Object idxValue = node.getIndexingValue();
		// The indexing value's Java type decides the key width, so an Integer key is 5 bytes and a
		// Long key is 9 bytes.
		if( idxValue instanceof Integer ) {
			Integer value = (Integer)idxValue;
			byte[] ret = new byte[5];
			ret[0] = type;
			ByteArrayUtil.writeInt(ret, 1, value);
			return ret;
		}else if( idxValue instanceof Long ) {
			Long value = (Long)idxValue;
			byte[] ret = new byte[9];
			ret[0] = type;
			ByteArrayUtil.writeLong(ret, 1, value);
			return ret;
		}
		else if( idxValue instanceof String ) {
			String lex = (String)idxValue;
			byte[] ret = new byte[lex.length()*2+1];
			ret[0] = type;
			ByteArrayUtil.writeString(ret, 1, lex);
			return ret;
		} else throw new CoreException( 30305 );
	}

	public byte[] toByte(byte type, Node node) throws CoreException {
		String lex = node.getLiteralLexicalForm();
		String lang = node.getLiteralLanguage();
		// Text "7" with language "x" becomes "7@x", stored in 7 bytes.
		if( lang != null && !lang.equals("") ) lex += '@' + lang;
		byte[] ret = new byte[lex.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	public Node toNode(byte[] data, int off, int len)
			throws CoreException {
		
		byte type = data[off];
		// Skips the type byte and decodes len-1 bytes of text.
		String lex = ByteArrayUtil.readString(data, off+1, len-1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);
		// A trailing "@lang" written by toByte is split off here.
		int i = lex.lastIndexOf('@');
		if( i != -1 ) {
			int length = lex.length();
			String le = lex.substring(0,i);
			String lang = lex.substring(i+1, length);
			return Node.createLiteral(le, lang, dtype);
		} else return Node.createLiteral(lex, null, dtype);
	}

}
