/*
 * Converts RDF literal nodes to byte arrays led by a type byte, and converts them back.
 * toNormalize writes an Integer indexing value as a fixed four-byte int, and a string indexing
 * value as text. toByte writes the lexical form with any language tag. toNode reads only that
 * textual toByte layout, getting the datatype from the DatatypeManager.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class IntConverter implements NodeConverter {

	private DatatypeManager dm;
	public IntConverter( DatatypeManager _dm ) {
		dm = _dm;
	}

	public byte[] toNormalize(byte type, Node node) throws CoreException {
		Object idxValue = node.getIndexingValue();
		// An Integer key is always 5 bytes, the type byte plus four bytes from writeInt, whatever
		// the value.
		if( idxValue instanceof Integer ) {
			Integer lex = (Integer)idxValue;
			byte[] ret = new byte[5];
			ret[0] = type;
			ByteArrayUtil.writeInt(ret, 1, lex);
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
		// Text "42" with no language stays "42" and takes 1 + 2*2 = 5 bytes.
		if( lang != null && !lang.equals("") ) lex += '@' + lang;
		byte[] ret = new byte[lex.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	public Node toNode(byte[] data, int off, int len)
			throws CoreException {
		
		byte type = data[off];
		// Decodes the text layout written by toByte, not the numeric key produced by toNormalize.
		String lex = ByteArrayUtil.readString(data, off+1, len-1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);
		// The last '@' separates lexical text from language tag.
		int i = lex.lastIndexOf('@');
		if( i != -1 ) {
			int length = lex.length();
			String le = lex.substring(0,i);
			String lang = lex.substring(i+1, length);
			return Node.createLiteral(le, lang, dtype);
		} else return Node.createLiteral(lex, null, dtype);
	}

}
