package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ResultSetStream;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPlainWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The line format is the variable count, the variable names one per line, then for each row one
 * tagged line per variable.
 */
public class ResultSetDeserializer {
	private Var[] readVars(BufferedReader in, int count, List varList) throws IOException {
		String var = null;
		Var vars[] = new Var[count]; 
		
		for(int i = 0; i < count; i++) {
			var = in.readLine();
			varList.add(var);
			vars[i] = Var.alloc(var);
		}
		return vars;
	}
	
	public ResultSet read(BufferedReader in) throws IOException {
		String line = in.readLine();
		// A missing first line makes parseInt throw.
		int count 	= Integer.parseInt(line);
		List varList = new ArrayList(count);
		Var[] vars = this.readVars(in, count, varList);

		List list = new ArrayList();
		
		while((line = in.readLine()) != null) {// end of lines
			Binding b = new BindingMap();
			
			// The first column uses the line read by the while, and later columns read their own,
			// so a row takes exactly count lines. With count 0 each remaining line becomes an
			// empty binding.
			for(int i = 0; i < count; i++) {
				Node node = null;
				String str 	= line.substring(1);
				char type 	= line.charAt(0);
				
				// Tag 0 marks an unbound variable, so no entry is added for it.
				if(type == '0') {
				} else if(type == '1') {
					node = Node.createURI(str);
				} else if(type == '2') {
					node = Node.createAnon(AnonId.create(str));
				} else if(type == '3') {
					// A subtype char follows: 1 for an XML literal, 2 for a plain literal, 3 for a
					// typed literal. The language is whatever follows the last '@', so abc@en
					// gives abc and en, and a@b@ (a plain literal is written with its '@') gives a@b.
					char tp = str.charAt(0);
					String lex = str.substring(1);

					if(tp == '1') {// XML 리터럴인 경우
						int idx = lex.lastIndexOf('@');
						
						if(idx == -1) {// 언어 태그가 없는 경우
							node = Node.createLiteral(lex, null, true);
						} else {// 태그를 가지고 있다. 저장한다.
							int length 	= lex.length();
							String le 	= lex.substring(0, idx);
							String lang = lex.substring(idx+1, length);
							
							node = Node.createLiteral(le, lang, true);
						}
					} else if(tp == '2') {// XML이 아닌 리터럴인 경우
						int idx = lex.lastIndexOf('@');
						
						if(idx == -1) {// 언어 태그가 없는 경우
							node = Node.createLiteral(lex, null, false);
						} else {// 태그를 가지고 있다. 저장한다.
							int length 	= lex.length();
							String le 	= lex.substring(0, idx);
							String lang = lex.substring(idx+1, length);
							
							node = Node.createLiteral(le, lang, false);
						}
					} else if(tp == '3') {// 데이타 타입을 가지고 있는 경우 데이타 타입을 가지고 있다
						// The datatype name follows the last '^^', so 5^^T gives lex 5 and
						// datatype name T before the language split.
						int dtypeIdx 	= lex.lastIndexOf("^^");
						String dtURI	= lex.substring(dtypeIdx+2);
						RDFDatatype dt 	= TypeMapper.getInstance().getSafeTypeByName(dtURI);
						
						lex = lex.substring(0, dtypeIdx);
						
						int idx = -1;	// a typed literal has no xml:lang
						
						if(idx == -1) {// 데이타 타입만 가지고 있는 경우
							node = Node.createLiteral(lex, null, dt);
						} else {// 태그와 데이타타입을 가지고 있는 경우
							int length 	= lex.length();
							String le 	= lex.substring(0, idx);
							String lang = lex.substring(idx+1, length);
							
							node = Node.createLiteral(le, lang, dt);
						}
					}
				} else if(type == '4') {
					// Tag 4 has the same subtype layout, but the subtype char is read only after
					// SpecialCharacter decoding.
					String lex = SpecialCharacter.decoding(str);
					char tp = lex.charAt(0);
					lex = lex.substring(1);

					if(tp == '1') {// XML 리터럴인 경우
						int idx = lex.lastIndexOf('@');
						
						if(idx == -1) {// 언어 태그가 없는 경우
							node = Node.createLiteral(lex, null, true);
						} else {// 태그를 가지고 있다. 저장한다.
							int length 	= lex.length();
							String le 	= lex.substring(0, idx);
							String lang = lex.substring(idx+1, length);
							
							node = Node.createLiteral(le, lang, true);
						}
					} else if(tp == '2') {// XML이 아닌 리터럴인 경우
						int idx = lex.lastIndexOf('@');
						
						if(idx == -1) {// 언어 태그가 없는 경우
							node = Node.createLiteral(lex, null, false);
						} else {// 태그를 가지고 있다. 저장한다.
							int length 	= lex.length();
							String le 	= lex.substring(0, idx);
							String lang = lex.substring(idx+1, length);
							
							node = Node.createLiteral(le, lang, false);
						}
					} else if(tp == '3') {// 데이타 타입을 가지고 있는 경우 데이타 타입을 가지고 있다
						int dtypeIdx 	= lex.lastIndexOf("^^");
						String dtURI	= lex.substring(dtypeIdx+2);
						RDFDatatype dt 	= TypeMapper.getInstance().getSafeTypeByName(dtURI);
						
						lex = lex.substring(0, dtypeIdx);
						
						int idx = -1;	// a typed literal has no xml:lang
						
						if(idx == -1) {// 데이타 타입만 가지고 있는 경우
							node = Node.createLiteral(lex, null, dt);
						} else {// 태그와 데이타타입을 가지고 있는 경우
							int length 	= lex.length();
							String le 	= lex.substring(0, idx);
							String lang = lex.substring(idx+1, length);
							
							node = Node.createLiteral(le, lang, dt);
						}
					}
				}
				// An unbound column leaves the binding without that variable.
				if(node != null) b.add(vars[i], node);
				if(i != count-1) line = in.readLine();
			}// 각 컬럼별로 데이타 셋팅
						
			list.add(b);
		}// end of lines
		
		// All rows are buffered in memory before return, and a fresh empty model is attached.
		ResultSetStream rs = new ResultSetStream(
				varList, 
				ModelFactory.createDefaultModel(), 
				new QueryIterPlainWrapper(list.iterator()));
		
		return rs;
	}
}
