package com.list.ontobase.core.inference.swrl;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.RuleImp;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.inference.swrl.parser.ParseException;
import com.list.ontobase.core.inference.swrl.parser.SWRLTextParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.List;

/**
 * 
 * SWRL Parser class
 *
 */
public class SWRLParser
{

  /**
   * One parser instance is reused for every call, so a single SWRLParser must not be used by two
   * threads at once.
   */
  private SWRLTextParser parser;

  public SWRLParser()
  {
    // Starts on an empty reader; every parse method re-initializes the input before parsing.
    parser = new SWRLTextParser(new StringReader(""));
  }

  /**
   * Parse a single SWRL rule from string.
   * 
   * @param swrl SWRL rule string
   * @return SWRL rule
   * @throws ParseException An error happens while parsing
   * @throws com.list.ontobase.core.common.CoreException
   */
  public SWRLImp parse(String swrl) throws ParseException, CoreException
  {
    return parse(swrl, false);
  }

  /**
   * Parse a single SWRL rule from string.
   * 
   * @param swrl SWRL rule string
   * @param appendPrefix Keep the previously parsed prefixes
   * @return SWRL rule
   * @throws ParseException An error happens while parsing
   * @throws com.list.ontobase.core.common.CoreException
   */
  public SWRLImp parse(String swrl, boolean appendPrefix) throws ParseException, CoreException
  {
    // Reusing the parser keeps prefixes from earlier calls unless they are cleared below.
    parser.ReInit(new StringReader(swrl));
    if (!appendPrefix)
    {
      parser.clearPrefix();
    }
    // ParseRule must run before result() so the list holds this rule; get(0) throws if the list is
    // empty.
    parser.ParseRule();
    List<SWRLImp> imp = parser.result();
    return imp.get(0);
  }

  /**
   * Parse a SWRL rule file.
   * 
   * @param swrlFile SWRL rule file
   * @return SWRL rules
   * @throws FileNotFoundException File not found
   * @throws ParseException A error happens while parsing
   * @throws com.list.ontobase.core.common.CoreException
   */
  public RuleImp parseFile(File swrlFile) throws FileNotFoundException, ParseException, CoreException
  {
    return parseFile(swrlFile, false);
  }

  /**
   * Parse a SWRL rule file.
   * 
   * @param swrlFile SWRL rule file
   * @param appendPrefix Keep the previously parsed prefixes
   * @return SWRL rules
   * @throws FileNotFoundException File not found
   * @throws ParseException A error happens while parsing
   * @throws com.list.ontobase.core.common.CoreException
   */
  public RuleImp parseFile(File swrlFile, boolean appendPrefix) throws FileNotFoundException,
      ParseException, CoreException
  {
    // The file is always read as UTF-8, whatever the platform default encoding is.
    parser.ReInit(new FileInputStream(swrlFile), "UTF-8");
    if (!appendPrefix)
    {
      parser.clearPrefix();
    }
    // The axiom and the rules are read only after ParseRules has filled them.
    parser.ParseRules();

    RuleImp imp = new RuleImp();
    imp.setAxiom(parser.getSWRLAxiom());
    imp.setRules(parser.result());
    return imp;
  }

  /**
   * Parse a single built-in atom from string.
   * 
   * @param builtin Built-in atom string
   * @return Built-in atom
   * @throws ParseException An error happens while parsing
   * @throws com.list.ontobase.core.common.CoreException
   */
  public SWRLBuiltinAtom parseSWRLBuiltinAtom(String builtin) throws ParseException, CoreException
  {
    // Prefixes are not cleared here, so prefixes from the last rule parse stay in effect.
    parser.ReInit(new StringReader(builtin));
    parser.ParseBuiltin();
    return parser.resultSWRLBuiltinAtom();
  }

}
