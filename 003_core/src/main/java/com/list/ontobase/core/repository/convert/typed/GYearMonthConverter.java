/*
 * Converts RDF literal nodes to byte arrays and back, with the caller's type byte always at index
 * 0. toNormalize builds a key from the node's indexing value, either as XSDDateTime text or as a
 * plain string. toByte stores the lexical form with any language tag appended. toNode reads bytes
 * in that toByte layout back into a literal, getting the datatype from the DatatypeManager.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class GYearMonthConverter implements NodeConverter {

	/**
	 * Set once by the constructor and used only by toNode to map the stored type byte back to an
	 * RDFDatatype.
	 */
	private DatatypeManager dm;
	public GYearMonthConverter( DatatypeManager _dm ) {
		dm = _dm;
	}

	public byte[] toNormalize(byte type, Node node) throws CoreException {
		Object idxValue = node.getIndexingValue();
		// An XSDDateTime indexing value is keyed by its toString text, a String value is keyed as
		// is, and any other type raises CoreException.
		if( idxValue instanceof XSDDateTime ) {
			XSDDateTime lex = (XSDDateTime)idxValue;
			String str = lex.toString();
			// One type byte, then room for two bytes per character, so a 7-character string needs
			// 15 bytes.
			byte[] ret = new byte[str.length()*2+1];
			ret[0] = type;
			ByteArrayUtil.writeString(ret, 1, str);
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
		// A null or empty language adds nothing, while text "x" with language "en" becomes "x@en".
		if( lang != null && !lang.equals("") ) lex += '@' + lang;
		byte[] ret = new byte[lex.length()*2+1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	public Node toNode(byte[] data, int off, int len)
			throws CoreException {
		
		byte type = data[off];
		// len counts the type byte too, so the text spans len-1 bytes starting at off+1.
		String lex = ByteArrayUtil.readString(data, off+1, len-1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);
		// The last '@' splits text from language, so "x@en" gives "x" and "en", and text with no
		// '@' gets a null language.
		int i = lex.lastIndexOf('@');
		if( i != -1 ) {
			int length = lex.length();
			String le = lex.substring(0,i);
			String lang = lex.substring(i+1, length);
			return Node.createLiteral(le, lang, dtype);
		} else return Node.createLiteral(lex, null, dtype);
	}

}
