/*
 * Carries one Jena triple, or none, over a socket channel. serialize writes a presence flag, then
 * the subject, predicate and object as strings built by nodeToString; deserialize reads them back
 * in that order and rebuilds each node with stringToNode. The first digit of each string gives the
 * node kind: 1 URI, 2 blank node, 3 literal, 4 literal whose line breaks were encoded by
 * SpecialCharacter, 5 the wildcard node. For literals the next digit is the sub-type: 1 XML, 2
 * plain with "@" and a language, 3 typed with "^^" and a datatype URI.
 */
package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Node_ANY;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Jena Tripleクラスを出力するデータ
 * 
 *
 */
public class TripleData extends AbsDataFrame {

	/**
	 * Null stands for no triple; it is written as flag 0 and read back as null.
	 */
	private Triple value;
	
	public TripleData(){
	}
	
	public TripleData(Triple value){
		this.value = value;
	}
	
	private String nodeToString(Node node){
		if(node.isURI()){
			return "1"+node.getURI();
		} else if(node.isBlank()){
			return "2"+node.getBlankNodeLabel();
		} else if(node.isLiteral()){
			String lit = null;
			String dtURI = node.getLiteralDatatypeURI();
			if(dtURI == null){
				if(node.getLiteralIsXML()){
					lit = "1"+node.getIndexingValue().toString();
				} else {
					// The '@' is written even without a language, so stringToNode splits there and
					// an '@' in the text stays in it.
					lit = "2"+node.getLiteralLexicalForm()+"@"+node.getLiteralLanguage();
				}
			} else {
				lit = "3"+node.getIndexingValue().toString();
				lit += "^^"+dtURI;
			}
			// Text with a line break is sent encoded under code 4, and any other text is sent as
			// it is under code 3. Both keep the sub-type digit at the front, so stringToNode can
			// read it after any decoding.
			String ret = SpecialCharacter.encoding(lit);
			if(ret == null){
				return "3"+lit;
			} else {
				return "4"+ret;
			}
		} else if(node instanceof Node_ANY){
			return "5";
		}
		// Nodes of any other kind give null.
		return null;
	}
	
	private Node stringToNode(String nodeStr){
		// Example: "32hi@en" gives type '3' and text "2hi@en", so the sub-type is '2' and lex is
		// "hi@en", which splits into "hi" and language "en".
		String text = nodeStr.substring(1);
		char type = nodeStr.charAt(0);
		if(type == '1'){
			// URIの場合
			return Node.createURI(text);
		} else if(type == '2'){
			// blankノードの場合
			return Node.createAnon(AnonId.create(text));
		} else if(type == '3'){
			// literalの場合
			String lex = text.substring(1);
			char subType = text.charAt(0);
			if(subType == '1'){
				// XMLリテラルの場合
				int idx = lex.lastIndexOf('@');
				if(idx == -1){
					return Node.createLiteral(lex, null, true);
				} else {
					int length = lex.length();
					String lexPart = lex.substring(0,idx);
					String lang = lex.substring(idx+1, length);
					return Node.createLiteral(lexPart, lang, true);
				}
			} else if(subType == '2'){
				// XMLリテラルではない場合
				int idx = lex.lastIndexOf('@');
				// The split is at the last "@", so an "@" inside the text stays in the lexical
				// part; "2hi@" yields language "".
				if(idx == -1){
					return Node.createLiteral(lex, null, false);
				} else {
					int length = lex.length();
					String lexPart = lex.substring(0,idx);
					String lang = lex.substring(idx+1, length);
					return Node.createLiteral(lexPart, lang, false);
				}
			} else if(subType == '3'){
				// datatypeURIが含まれる場合
				
				// datatypeURIを探す
				int dtypeIdx = lex.lastIndexOf("^^");
				// The last "^^" is taken as the separator, so a "^^" inside the value stays in the
				// lexical part.
				String dtURI = lex.substring(dtypeIdx+2);
				// データ型の取得
				RDFDatatype datatype = TypeMapper.getInstance().getSafeTypeByName(dtURI);
				// datatypeURI前の部分を設定
				lex = lex.substring(0,dtypeIdx);
				// A typed literal carries no language tag, so the lexical form is taken whole.
				int idx = -1;
				if(idx == -1){
					return Node.createLiteral(lex, null, datatype);
				} else {
					int length = lex.length();
					String lexPart = lex.substring(0,idx);
					String lang = lex.substring(idx+1, length);
					return Node.createLiteral(lexPart, lang, datatype);
				}
			}
		} else if(type == '4'){
			// literalの中に特殊文字を含む場合
			text = SpecialCharacter.decoding(text);
			// Once decoding has restored the line breaks, the same sub-type parsing as code 3
			// applies.
			String lex = text.substring(1);
			char subType = text.charAt(0);
			if(subType == '1'){
				// XMLリテラルの場合
				int idx = lex.lastIndexOf('@');
				if(idx == -1){
					return Node.createLiteral(lex, null, true);
				} else {
					int length = lex.length();
					String lexPart = lex.substring(0,idx);
					String lang = lex.substring(idx+1, length);
					return Node.createLiteral(lexPart, lang, true);
				}
			} else if(subType == '2'){
				// XMLリテラルではない場合
				int idx = lex.lastIndexOf('@');
				if(idx == -1){
					return Node.createLiteral(lex, null, false);
				} else {
					int length = lex.length();
					String lexPart = lex.substring(0,idx);
					String lang = lex.substring(idx+1, length);
					return Node.createLiteral(lexPart, lang, false);
				}
			} else if(subType == '3'){
				// datatypeURIが含まれる場合
				
				// datatypeURIを探す
				int dtypeIdx = lex.lastIndexOf("^^");
				String dtURI = lex.substring(dtypeIdx+2);
				// データ型の取得
				RDFDatatype datatype = TypeMapper.getInstance().getSafeTypeByName(dtURI);
				// datatypeURI前の部分を設定
				lex = lex.substring(0,dtypeIdx);
				// A typed literal carries no language tag, so the lexical form is taken whole.
				int idx = -1;
				if(idx == -1){
					return Node.createLiteral(lex, null, datatype);
				} else {
					int length = lex.length();
					String lexPart = lex.substring(0,idx);
					String lang = lex.substring(idx+1, length);
					return Node.createLiteral(lexPart, lang, datatype);
				}
			}
		} else if(type == '5'){
			// 任意ノードの場合
			return Node.ANY;
		}
		return null;
	}
	
	@Override
	public void serialize(SocketChannel channel) throws IOException {
		if(value == null){
			// nullの場合の対処
			ChannelUtil.writeInt(channel, 0);
		} else {
			ChannelUtil.writeInt(channel, 1);
			ChannelUtil.writeString(channel, nodeToString(value.getSubject()));
			ChannelUtil.writeString(channel, nodeToString(value.getPredicate()));
			ChannelUtil.writeString(channel, nodeToString(value.getObject()));
		}
	}

	@Override
	public void deserialize(SocketChannel channel) throws IOException {
		int type = ChannelUtil.readInt(channel);
		// Mirrors serialize: the flag first, then the subject, predicate and object strings in the
		// same order.
		if(type == 0){
			value = null;
		} else {
			String s = ChannelUtil.readString(channel);
			String p = ChannelUtil.readString(channel);
			String o = ChannelUtil.readString(channel);
			value = new Triple(stringToNode(s), stringToNode(p), stringToNode(o));
		}
	}

	@Override
	public AbsDataFrame getInstance() {
		// Returns a new empty instance whose value stays null until deserialize sets it.
		return new TripleData();
	}
	
	public Triple getValue(){
		return value;
	}
}
