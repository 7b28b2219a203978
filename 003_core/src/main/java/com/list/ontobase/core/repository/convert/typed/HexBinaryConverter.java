/*
 * Encodes RDF literal nodes as byte arrays headed by a type byte, and decodes them again.
 * toNormalize keys a binary indexing value by its raw bytes, or a string value by its text. toByte
 * keeps the lexical form and language tag as text. toNode reverses the toByte layout and takes the
 * datatype for the stored type byte from the DatatypeManager.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class HexBinaryConverter implements NodeConverter {

	private DatatypeManager dm;
	public HexBinaryConverter( DatatypeManager _dm ) {
		dm = _dm;
	}

	public byte[] toNormalize(byte type, Node node) throws CoreException {
		Object idxValue = node.getIndexingValue();
		// A byte[] indexing value is copied unchanged after the type byte, so three value bytes
		// make a four-byte key.
		if( idxValue instanceof byte[] ) {
			byte[] lex = (byte[])idxValue;
			byte[] ret = new byte[lex.length+1];
			ret[0] = type;
			System.arraycopy(idxValue, 0, ret, 1, lex.length);
			return ret;
		}
		else if( idxValue instanceof String ) {
			String lex = (String)idxValue;
			// Sized as one type byte plus two bytes per character.
			byte[] ret = new byte[lex.length()*2+1];
			ret[0] = type;
			ByteArrayUtil.writeString(ret, 1, lex);
			return ret;
		} else throw new CoreException( 30305 );
	}

	public byte[] toByte(byte type, Node node) throws CoreException {
		String lex = node.getLiteralLexicalForm();
		String lang = node.getLiteralLanguage();
		if( lang != null && !lang.equals("") ) lex += '@' + lang;
		byte[] ret = new byte[lex.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	public Node toNode(byte[] data, int off, int len)
			throws CoreException {
		
		byte type = data[off];
		// The type byte at off is skipped, so the string occupies the remaining len-1 bytes.
		String lex = ByteArrayUtil.readString(data, off+1, len-1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);
		// Text after the last '@' becomes the language, so "ab@en" yields "ab" with "en".
		int i = lex.lastIndexOf('@');
		if( i != -1 ) {
			int length = lex.length();
			String le = lex.substring(0,i);
			String lang = lex.substring(i+1, length);
			return Node.createLiteral(le, lang, dtype);
		} else return Node.createLiteral(lex, null, dtype);
	}

}
