package com.list.ontobase.core.inference.swrl.parser;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.lang.ParserBase;
import com.list.ontobase.core.inference.swrl.model.SWRLPrefix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the SWRL text parser: the term helpers of ARQ's ParserBase (IRIs, literals, numbers,
 * Var variables), with prefixed names resolved through the rule file's SWRLPrefix.
 */
public abstract class TextParserBase extends ParserBase {

	/**
	 * A single-quoted literal as SWRLTripleAtom and SWRLBuiltinAtomImpl write it: 'lex^^datatypeURI'
	 * (',,' in rule heads saved when SWRLImp turned every '^' into ',') or 'lex@lang'.
	 */
	private static final Pattern TYPED = Pattern.compile("(.*)(?:\\^\\^|,,)(\\w+:\\S*)", Pattern.DOTALL);
	private static final Pattern LANG = Pattern.compile("(.*)@([a-zA-Z]+(?:-[a-zA-Z0-9]+)*)", Pattern.DOTALL);

	public abstract SWRLPrefix getSWRLPrefix();

	protected Node createPName(String qname, int line, int column) throws ParseException {
		// Fetched on every call, since clearPrefix replaces the SWRLPrefix instance.
		int i = qname.indexOf(':');
		String ns = getSWRLPrefix().getNsPrefixURI(qname.substring(0, i));
		if (ns == null)
			throw new ParseException("Unresolved prefixed name: " + qname + " at line " + line + ", column " + column);
		return createNode(ns + qname.substring(i + 1));
	}

	protected Node createStringLiteral(String image, String lang, Node datatype) {
		String lex = unescapeStr(stripQuotes(image));
		// Only a bare single-quoted string is decoded, so a double-quoted one is always taken as is.
		if (lang == null && datatype == null && image.charAt(0) == '\'') {
			Matcher m = TYPED.matcher(lex);
			if (m.matches())
				return createLiteral(m.group(1), null, m.group(2));
			m = LANG.matcher(lex);
			if (m.matches())
				return createLiteral(m.group(1), m.group(2), null);
		}
		return createLiteral(lex, lang, datatype == null ? null : datatype.getURI());
	}
}
