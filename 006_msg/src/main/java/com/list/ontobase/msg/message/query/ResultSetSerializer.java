/*
 * Writes a query result set to a character stream as line-oriented text: first the number of
 * result variables, then one variable name per line, then for each solution one line per variable
 * in that same order. Each value line starts with a one-digit kind code, and literals carry a
 * sub-type digit after it, using the same node codes that TripleData parses. Values holding line
 * breaks are passed through SpecialCharacter, so each value still takes exactly one line.
 */
package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

public class ResultSetSerializer {

	/**
	 * Writes the count line and then each name, and returns the names as an array so the value
	 * loop reads them in the same index order.
	 */
	private String[] writeVars(BufferedWriter out, List varList) throws IOException{
		int count = varList.size();
		out.write(String.valueOf(count)+"\n");
		String[] vars = new String[count];
		for(int i=0; i<count; i++){
			String var = (String)varList.get(i);
			vars[i] = var;
			out.write(var+"\n");
		}
		
		return vars;
	}

	/**
	 * 結果セットの情報をストリームに出力する<br>
	 * 書き出しの書式は以下のとおり
	 * 
	 * <ol>
	 * <li>結果セットの変数数</li>
	 * <li>結果セットの変数名（結果セットの変数数分）</li>
	 * <li>変数の値</li>
	 * </ol>
	 * 
	 * <p>
	 * 値を出力する際にはデータの種類を示す書式を用いる
	 * 
	 * <ol>
	 * <li>出力値が存在しないもの (0)</li>
	 * <li>URIデータ(1)</li>
	 * <li>blankノード(2)</li>
	 * <li>リテラル(3)</li>
	 * <li>特殊文字を含むリテラル(4)</li>
	 * </ol>
	 * 
	 * <p>
	 * 出力後，ストリームはクローズされる
	 * 
	 * @param out 出力ストリーム
	 * @param resultSet 結果セット
	 * 
	 * @throws IOException 処理中の入出力の問題
	 */
	public void write(BufferedWriter out, ResultSet resultSet) throws IOException{
		// A null result set writes nothing and leaves the stream open; in every other case the
		// stream is closed at the end.
		if(resultSet == null){
			return;
		}
		List varList = resultSet.getResultVars();
		String[] vars = writeVars(out, varList);
		
		int count = vars.length;
		while(resultSet.hasNext()){
			QuerySolution solution = resultSet.nextSolution();
			for(int i=0; i<count; i++){
				// An unbound variable still produces a "0" line, which keeps every solution at
				// exactly count lines.
				RDFNode rdfNode = solution.get(vars[i]);
				if(rdfNode == null){
					out.write("0\n");
					continue;
				}
				Node node = rdfNode.asNode();
				if(node.isURI()){
					out.write(String.valueOf(1)+node.getURI()+"\n");
				} else if(node.isBlank()){
					out.write(String.valueOf(2)+node.getBlankNodeLabel()+"\n");
				} else if(node.isLiteral()){
					if(node.isURI()){
						out.write(String.valueOf(1)+node.getURI()+"\n");
					} else if(node.isBlank()){
						out.write(String.valueOf(2)+node.getBlankNodeLabel()+"\n");
					} else if(node.isLiteral()){
						String lit = null;
						String dtURI = node.getLiteralDatatypeURI();
						if(dtURI == null){
							if(node.getLiteralIsXML()){
								lit = "1"+node.getIndexingValue().toString();
							} else {
								// '@' and the language, empty or not, end the text, so an '@'
								// inside it is not taken for the separator.
								lit = "2"+node.getLiteralLexicalForm()+"@"+node.getLiteralLanguage();
							}
						} else {
							lit = "3"+node.getIndexingValue().toString();
							lit += "^^"+node.getLiteralDatatypeURI();
						}
						// Example: lexical form "hi" with language "en" gives lit "2hi@en". It has
						// no line break, so encoding returns null and the line written is
						// "32hi@en".
						String ret = SpecialCharacter.encoding(lit);
						if(ret == null){
							// SpecialCharacter形式ではない値の出力
							out.write(String.valueOf(3)+lit+"\n");
						} else {
							// SpecialCharacter形式の値の出力
							out.write(String.valueOf(4)+ret+"\n");
						}
					}
					
				}
			}
			
		}
		out.close();
	}

}
