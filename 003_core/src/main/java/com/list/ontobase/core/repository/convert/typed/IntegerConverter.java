/*
 * Encodes RDF literal nodes into type-prefixed byte arrays and decodes them. toNormalize picks a
 * key layout from the Java type of the node's indexing value. An Integer gives 5 bytes and a Long
 * gives 9. A BigInteger gives its two's-complement bytes, while a BigDecimal or String gives text.
 * toByte always stores the lexical form plus any language tag as text. toNode reverses only that
 * text layout, taking the datatype from the DatatypeManager.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.math.BigDecimal;
import java.math.BigInteger;

public class IntegerConverter implements NodeConverter {

	private DatatypeManager dm;
	public IntegerConverter( DatatypeManager _dm ) {
		dm = _dm;
	}

	public byte[] toNormalize(byte type, Node node) throws CoreException {
		Object idxValue = node.getIndexingValue();
		if( idxValue instanceof Integer ) {
			Integer value = (Integer)idxValue;
			// Type byte plus four int bytes, so every Integer key is exactly 5 bytes.
			byte[] ret = new byte[5];
			ret[0] = type;
			ByteArrayUtil.writeInt(ret, 1, value);
			return ret;
		}
		if( idxValue instanceof BigDecimal ) {
			BigDecimal value = (BigDecimal)idxValue;
			// A BigDecimal is keyed by its engineering-notation string, for example 1E+4 becomes
			// "10E+3".
			String lex = value.toEngineeringString();
			byte[] ret = new byte[lex.length()*2+1];
			ret[0] = type;
			ByteArrayUtil.writeString(ret, 1, lex);
			return ret;
		}
		else if( idxValue instanceof BigInteger ) {
			BigInteger value = (BigInteger)idxValue;
			// A BigInteger key has variable length, so 255 becomes the bytes 0x00 and 0xFF after
			// the type byte, 3 bytes in all.
			byte[] lex = value.toByteArray();
			byte[] ret = new byte[lex.length+1];
			ret[0] = type;
			System.arraycopy(lex, 0, ret, 1, lex.length);
			return ret;
		}
		else if( idxValue instanceof Long ) {
			Long value = (Long)idxValue;
			// Type byte plus eight long bytes, 9 in total.
			byte[] ret = new byte[9];
			ret[0] = type;
			ByteArrayUtil.writeLong(ret, 1, value);
			return ret;
		}
		else if( idxValue instanceof String ) {
			// A String value falls back to text, and unhandled types raise CoreException.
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
		// A null or empty language leaves the lexical form unchanged.
		if( lang != null && !lang.equals("") ) lex += '@' + lang;
		byte[] ret = new byte[lex.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	public Node toNode(byte[] data, int off, int len)
			throws CoreException {
		
		byte type = data[off];
		// Reads len-1 bytes of text after the type byte at off.
		String lex = ByteArrayUtil.readString(data, off+1, len-1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);
		// Text after the last '@' becomes the language, and without '@' the language is null.
		int i = lex.lastIndexOf('@');
		if( i != -1 ) {
			int length = lex.length();
			String le = lex.substring(0,i);
			String lang = lex.substring(i+1, length);
			return Node.createLiteral(le, lang, dtype);
		} else return Node.createLiteral(lex, null, dtype);
	}

}
