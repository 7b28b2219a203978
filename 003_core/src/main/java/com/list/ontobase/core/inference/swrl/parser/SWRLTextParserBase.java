package com.list.ontobase.core.inference.swrl.parser;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.vocabulary.RDF;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLAtomList;
import com.list.ontobase.core.inference.swrl.model.SWRLAxiom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.inference.swrl.model.SWRLPrefix;
import com.list.ontobase.core.inference.swrl.model.SWRLTripleAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.bool.BooleanNot;
import com.list.ontobase.core.inference.swrl.model.builtin.comp.Equal;
import com.list.ontobase.core.inference.swrl.model.builtin.comp.GreaterThan;
import com.list.ontobase.core.inference.swrl.model.builtin.comp.GreaterThanOrEqual;
import com.list.ontobase.core.inference.swrl.model.builtin.comp.LessThan;
import com.list.ontobase.core.inference.swrl.model.builtin.comp.LessThanOrEqual;
import com.list.ontobase.core.inference.swrl.model.builtin.comp.NotEqual;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddDayTimeDurationToDate;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddDayTimeDurationToDateTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddDayTimeDurationToTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddDayTimeDurations;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddYearMonthDurationToDate;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddYearMonthDurationToDateTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.AddYearMonthDurations;
import com.list.ontobase.core.inference.swrl.model.builtin.date.Date;
import com.list.ontobase.core.inference.swrl.model.builtin.date.DateTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.DayTimeDuration;
import com.list.ontobase.core.inference.swrl.model.builtin.date.DivideDayTimeDuration;
import com.list.ontobase.core.inference.swrl.model.builtin.date.DivideYearMonthDurations;
import com.list.ontobase.core.inference.swrl.model.builtin.date.MultiplyDayTimeDurations;
import com.list.ontobase.core.inference.swrl.model.builtin.date.MultiplyYearMonthDuration;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDateTimesYieldingDayTimeDuration;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDateTimesYieldingYearMonthDuration;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDates;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDayTimeDurationFromDate;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDayTimeDurationFromDateTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDayTimeDurationFromTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractDayTimeDurations;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractTimes;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractYearMonthDurationFromDate;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractYearMonthDurationFromDateTime;
import com.list.ontobase.core.inference.swrl.model.builtin.date.SubtractYearMonthDurations;
import com.list.ontobase.core.inference.swrl.model.builtin.date.Time;
import com.list.ontobase.core.inference.swrl.model.builtin.date.YearMonthDuration;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Abs;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Add;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Ceiling;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Cos;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Divide;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Floor;
import com.list.ontobase.core.inference.swrl.model.builtin.math.IntegerDivide;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Mod;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Multiply;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Pow;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Round;
import com.list.ontobase.core.inference.swrl.model.builtin.math.RoundHalfToEven;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Sin;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Subtract;
import com.list.ontobase.core.inference.swrl.model.builtin.math.Tan;
import com.list.ontobase.core.inference.swrl.model.builtin.math.UnaryMinus;
import com.list.ontobase.core.inference.swrl.model.builtin.math.UnaryPlus;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.Contains;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.ContainsIgnoreCase;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.EndsWith;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.LowerCase;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.Matches;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.NormalizeSpace;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.Replace;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.StartsWith;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.StringConcat;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.StringEqualIgnoreCase;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.StringLength;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.Substring;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.SubstringAfter;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.SubstringBefore;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.Tokenize;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.Translate;
import com.list.ontobase.core.inference.swrl.model.builtin.stri.UpperCase;
import com.list.ontobase.core.inference.swrl.model.builtin.uris.AnyURI;
import com.list.ontobase.core.inference.swrl.model.builtin.uris.ResolveURI;

import java.util.ArrayList;
import java.util.List;

/**
 * SWRLTextParserの基底クラスです。
 * <p>
 * 本クラスは、構文解析を行うメソッドを提供していません。解析結果の保持と、SWRL要素を生成するメソッドを提供します。
 * 
 */
public class SWRLTextParserBase extends TextParserBase {
    /** 生成されたSWRLImpのリスト */
    protected List<SWRLImp> impList = new ArrayList<SWRLImp>();
    /** 名前空間接頭辞 */

    protected SWRLPrefix prefix = new SWRLPrefix();

    /** ルール軸 */

    protected SWRLAxiom axiom = new SWRLAxiom();
    /** 解析結果のSWRLBuiltinAtom */

    protected SWRLBuiltinAtom builtinAtom;

    /**
     * SWRLPrefixを返します。
     * 
     * @return SWRLPrefix
     */
    @Override
    public SWRLPrefix getSWRLPrefix() {
        // The live instance is returned, not a copy, so changes made through it are seen by this
        // parser until clearPrefix replaces it.
        return prefix;
    }

    /**
     * SWRLAxiomを返します。
     * 
     * @return SWRLAxiom
     */
    public SWRLAxiom getSWRLAxiom() {
        // The live instance is returned, and nothing in this class ever replaces it, so the same
        // SWRLAxiom is shared by every call on this parser.
        return axiom;
    }

    public void clearPrefix() {
        // A new instance is created instead of clearing the old one, so any reference handed out
        // earlier by getSWRLPrefix keeps its old mappings and is no longer the one this parser
        // fills.
        this.prefix = new SWRLPrefix();
    }

    /**
     * 蓄積したSWRLImpのリストを返し、内部のリストを新しく空のものにします。
     * 
     * @return 蓄積されたSWRLImpのリスト
     */
    public List<SWRLImp> result() {
        // The caller takes ownership of the returned list; swapping in a fresh list means later
        // parses never add to it, and a second call with nothing parsed in between returns an
        // empty list, never null.
        List<SWRLImp> list = impList;
        // Replacing rather than clearing the list keeps the list already handed out intact, so its
        // contents stay as they were when returned.
        impList = new ArrayList<SWRLImp>();
        return list;
    }

    /**
     * SWRLBuiltinAtomを返します。
     * 
     * @return SWRLBuiltinAtomデータ
     */
    public SWRLBuiltinAtom resultSWRLBuiltinAtom() {
        // Holds only the most recent builtin atom assigned by a subclass; it is null until one is
        // set, and nothing here clears it between parses.
        return builtinAtom;
    }

    /**
     * Tripleを生成します。
     * 
     * @param subject
     *            主語Node
     * @param predicate
     *            述語Node
     * @param object
     *            目的語Node
     * @return 生成されたTripleデータ
     */
    protected Triple createTriple(Node subject, Node predicate, Node object) {
        // Central point for triple creation, so subclasses can override how triples are built for
        // every atom.
        return Triple.create(subject, predicate, object);
    }

    /**
     * SWRLImpを生成します。
     * 
     * @return 生成されたSWRLImpデータ
     */
    protected SWRLImp createSWRLImp() {
        // Factory methods such as this one let subclasses supply their own model objects without
        // changing parsing code.
        return new SWRLImp();
    }

    /**
     * SWRLAtomListを生成します。
     * 
     * @return 生成されたSWRLAtomListデータ
     */
    protected SWRLAtomList createSWRLAtomList() {
        // Returns a new, empty list on every call, so atom lists are never shared between rules.
        return new SWRLAtomList();
    }

    /**
     * 述語をrdf:typeとしてSWRLTripleAtomを生成します。
     * 
     * @param subject
     *            主語Node
     * @param object
     *            目的語Node
     * @return 生成されたSWRLTripleAtomデータ
     */
    protected SWRLTripleAtom createSWRLTripleAtom(Node subject, Node object) {
        // The two-node form fixes the predicate to rdf:type, so it builds class-membership atoms
        // such as subject rdf:type object.
        return createSWRLTripleAtom(subject, RDF.type.asNode(), object);
    }

    /**
     * SWRLTripleAtomを生成します。
     * 
     * @param subject
     *            主語Node
     * @param predicate
     *            述語Node
     * @param object
     *            目的語Node
     * @return 生成されたSWRLTripleAtomデータ
     */
    protected SWRLTripleAtom createSWRLTripleAtom(Node subject, Node predicate, Node object) {
        // The atom is created empty and the triple set afterwards; all triple construction goes
        // through createTriple so a subclass override applies here too.
        SWRLTripleAtom atom = new SWRLTripleAtom();
        // Node order is kept as subject, predicate, object; swapping arguments changes the meaning
        // of the atom without any error.
        Triple triple = createTriple(subject, predicate, object);
        atom.setTriple(triple);
        return atom;
    }

    /**
     * EQUALを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createEqual(Node arg1, Node arg2) throws CoreException {
        // The builtin constructors here may throw CoreException; it is passed on unchanged, so the
        // parser sees builtin construction failures.
        return new Equal(arg1, arg2);
    }

    /**
     * NOTEQUALを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createNotEqual(Node arg1, Node arg2) throws CoreException {
        return new NotEqual(arg1, arg2);
    }

    /**
     * LESSTHANを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createLessThan(Node arg1, Node arg2) throws CoreException {
        return new LessThan(arg1, arg2);
    }

    /**
     * LESSTHANOREQUALを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createLessThanOrEqual(Node arg1, Node arg2) throws CoreException {
        return new LessThanOrEqual(arg1, arg2);
    }

    /**
     * GREATERTHANを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createGreaterThan(Node arg1, Node arg2) throws CoreException {
        return new GreaterThan(arg1, arg2);
    }

    /**
     * GREATERTHANOREQUALを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createGreaterThanOrEqual(Node arg1, Node arg2) throws CoreException {
        return new GreaterThanOrEqual(arg1, arg2);
    }

    /**
     * ADDを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAdd(Node arg1, List<Node> arg2) throws CoreException {
        // The second argument is a list, so this builtin takes a variable number of operands after
        // the first node.
        return new Add(arg1, arg2);
    }

    /**
     * SUBTRACTを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtract(Node arg1, Node arg2, Node arg3) throws CoreException {
        // Argument order is passed through as given; the builtin class decides which node is the
        // result and which are operands.
        return new Subtract(arg1, arg2, arg3);
    }

    /**
     * MULTIPLYを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createMultiply(Node arg1, List<Node> arg2) throws CoreException {
        // Like createAdd, the operands come as a list, so any number may follow the first node.
        return new Multiply(arg1, arg2);
    }

    /**
     * DIVIDEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createDivide(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new Divide(arg1, arg2, arg3);
    }

    /**
     * INTEGERDIVIDEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createIntegerDivide(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new IntegerDivide(arg1, arg2, arg3);
    }

    /**
     * MODを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createMod(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new Mod(arg1, arg2, arg3);
    }

    /**
     * POWを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createPow(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new Pow(arg1, arg2, arg3);
    }

    /**
     * UNARYPLUSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createUnaryPlus(Node arg1, Node arg2) throws CoreException {
        return new UnaryPlus(arg1, arg2);
    }

    /**
     * UNARYMINUSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createUnaryMinus(Node arg1, Node arg2) throws CoreException {
        return new UnaryMinus(arg1, arg2);
    }

    /**
     * ABSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAbs(Node arg1, Node arg2) throws CoreException {
        return new Abs(arg1, arg2);
    }

    /**
     * CEILINGを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createCeiling(Node arg1, Node arg2) throws CoreException {
        return new Ceiling(arg1, arg2);
    }

    /**
     * FLOORを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createFloor(Node arg1, Node arg2) throws CoreException {
        return new Floor(arg1, arg2);
    }

    /**
     * ROUNDを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createRound(Node arg1, Node arg2) throws CoreException {
        return new Round(arg1, arg2);
    }

    /**
     * ROUNDHALFTOEVENを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createRoundHalfToEven(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new RoundHalfToEven(arg1, arg2, arg3);
    }

    /**
     * SINを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSin(Node arg1, Node arg2) throws CoreException {
        return new Sin(arg1, arg2);
    }

    /**
     * COSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createCos(Node arg1, Node arg2) throws CoreException {
        return new Cos(arg1, arg2);
    }

    /**
     * TANを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createTan(Node arg1, Node arg2) throws CoreException {
        return new Tan(arg1, arg2);
    }

    /**
     * BOOLEANNOTを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createBooleanNot(Node arg1, Node arg2) throws CoreException {
        return new BooleanNot(arg1, arg2);
    }

    /**
     * STRINGEQUALIGNORECASEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createStringEqualIgnoreCase(Node arg1, Node arg2) throws CoreException {
        return new StringEqualIgnoreCase(arg1, arg2);
    }

    /**
     * STRINGCONCATを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createStringConcat(Node arg1, List<Node> arg2) throws CoreException {
        // Operands come as a list, allowing any number of strings to follow the first node.
        return new StringConcat(arg1, arg2);
    }

    /**
     * SUBSTRINGを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubstring(Node arg1, Node arg2, Node arg3, Node arg4) throws CoreException {
        // All four nodes are passed in the order given, with no checks here.
        return new Substring(arg1, arg2, arg3, arg4);
    }

    /**
     * STRINGLENGTHを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createStringLength(Node arg1, Node arg2) throws CoreException {
        return new StringLength(arg1, arg2);
    }

    /**
     * NORMALIZESPACEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createNormalizeSpace(Node arg1, Node arg2) throws CoreException {
        return new NormalizeSpace(arg1, arg2);
    }

    /**
     * UPPERCASEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createUpperCase(Node arg1, Node arg2) throws CoreException {
        return new UpperCase(arg1, arg2);
    }

    /**
     * LOWERCASEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createLowerCase(Node arg1, Node arg2) throws CoreException {
        return new LowerCase(arg1, arg2);
    }

    /**
     * TRANSLATEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createTranslate(Node arg1, Node arg2, Node arg3, Node arg4) throws CoreException {
        // All four nodes are passed in the order given.
        return new Translate(arg1, arg2, arg3, arg4);
    }

    /**
     * CONTAINSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createContains(Node arg1, Node arg2) throws CoreException {
        return new Contains(arg1, arg2);
    }

    /**
     * CONTAINSIGNORECASEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createContainsIgnoreCase(Node arg1, Node arg2) throws CoreException {
        return new ContainsIgnoreCase(arg1, arg2);
    }

    /**
     * STARTSWITHを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createStartsWith(Node arg1, Node arg2) throws CoreException {
        return new StartsWith(arg1, arg2);
    }

    /**
     * ENDSWITHを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createEndsWith(Node arg1, Node arg2) throws CoreException {
        return new EndsWith(arg1, arg2);
    }

    /**
     * SUBSTRINGBEFOREを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubstringBefore(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new SubstringBefore(arg1, arg2, arg3);
    }

    /**
     * SUBSTRINGAFTERを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubstringAfter(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new SubstringAfter(arg1, arg2, arg3);
    }

    /**
     * MATCHESを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createMatches(Node arg1, Node arg2) throws CoreException {
        return new Matches(arg1, arg2);
    }

    /**
     * REPLACEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createReplace(Node arg1, Node arg2, Node arg3, Node arg4) throws CoreException {
        // All four nodes are passed in the order given.
        return new Replace(arg1, arg2, arg3, arg4);
    }

    /**
     * TOKENIZEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createTokenize(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new Tokenize(arg1, arg2, arg3);
    }

    /**
     * YEARMONTHDURATIONを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createYearMonthDuration(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new YearMonthDuration(arg1, arg2, arg3);
    }

    /**
     * DAYTIMEDURATIONを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @param arg5
     *            変数5
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createDayTimeDuration(Node arg1, Node arg2, Node arg3, Node arg4, Node arg5)
            throws CoreException {
        // Five nodes are passed straight through; any checking of their count or content happens
        // in the builtin class.
        return new DayTimeDuration(arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * DATETIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @param arg5
     *            変数5
     * @param arg6
     *            変数6
     * @param arg7
     *            変数7
     * @param arg8
     *            変数8
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createDateTime(Node arg1, Node arg2, Node arg3, Node arg4, Node arg5, Node arg6,
            Node arg7, Node arg8) throws CoreException {
        // Eight nodes are passed straight through in the order given.
        return new DateTime(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    /**
     * DATEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @param arg5
     *            変数5
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createDate(Node arg1, Node arg2, Node arg3, Node arg4, Node arg5) throws CoreException {
        // Five nodes are passed straight through in the order given.
        return new Date(arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * TIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @param arg5
     *            変数5
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createTime(Node arg1, Node arg2, Node arg3, Node arg4, Node arg5) throws CoreException {
        // Five nodes are passed straight through in the order given.
        return new Time(arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * ADDYEARMONTHDURATIONSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddYearMonthDurations(Node arg1, List<Node> arg2) throws CoreException {
        // Operands come as a list, so any number may follow the first node.
        return new AddYearMonthDurations(arg1, arg2);
    }

    /**
     * SUBTRACTYEARMONTHDURATIONSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractYearMonthDurations(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new SubtractYearMonthDurations(arg1, arg2, arg3);
    }

    /**
     * MULTIPLYYEARMONTHDURATIONを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createMultiplyYearMonthDuration(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new MultiplyYearMonthDuration(arg1, arg2, arg3);
    }

    /**
     * DIVIDEYEARMONTHDURATIONSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createDivideYearMonthDurations(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new DivideYearMonthDurations(arg1, arg2, arg3);
    }

    /**
     * ADDDAYTIMEDURATIONSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddDayTimeDurations(Node arg1, List<Node> arg2) throws CoreException {
        // Operands come as a list, so any number may follow the first node.
        return new AddDayTimeDurations(arg1, arg2);
    }

    /**
     * SUBTRACTDAYTIMEDURATIONSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDayTimeDurations(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new SubtractDayTimeDurations(arg1, arg2, arg3);
    }

    /**
     * MULTIPLYDAYTIMEDURATIONSを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createMultiplyDayTimeDurations(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new MultiplyDayTimeDurations(arg1, arg2, arg3);
    }

    /**
     * DIVIDEDAYTIMEDURATIONを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createDivideDayTimeDuration(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new DivideDayTimeDuration(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTDATESを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDates(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new SubtractDates(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTTIMESを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractTimes(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new SubtractTimes(arg1, arg2, arg3);
    }

    /**
     * ADDYEARMONTHDURATIONTODATETIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddYearMonthDurationToDateTime(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new AddYearMonthDurationToDateTime(arg1, arg2, arg3);
    }

    /**
     * ADDDAYTIMEDURATIONTODATETIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddDayTimeDurationToDateTime(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new AddDayTimeDurationToDateTime(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTYEARMONTHDURATIONFROMDATETIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractYearMonthDurationFromDateTime(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractYearMonthDurationFromDateTime(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTDAYTIMEDURATIONFROMDATETIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDayTimeDurationFromDateTime(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractDayTimeDurationFromDateTime(arg1, arg2, arg3);
    }

    /**
     * ADDYEARMONTHDURATIONTODATEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddYearMonthDurationToDate(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new AddYearMonthDurationToDate(arg1, arg2, arg3);
    }

    /**
     * ADDDAYTIMEDURATIONTODATEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddDayTimeDurationToDate(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new AddDayTimeDurationToDate(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTYEARMONTHDURATIONFROMDATEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractYearMonthDurationFromDate(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractYearMonthDurationFromDate(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTDAYTIMEDURATIONFROMDATEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDayTimeDurationFromDate(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractDayTimeDurationFromDate(arg1, arg2, arg3);
    }

    /**
     * ADDDAYTIMEDURATIONTOTIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAddDayTimeDurationToTime(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new AddDayTimeDurationToTime(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTDAYTIMEDURATIONFROMTIMEを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDayTimeDurationFromTime(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractDayTimeDurationFromTime(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTDATETIMESYIELDINGYEARMONTHDURATIONを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDateTimesYieldingYearMonthDuration(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractDateTimesYieldingYearMonthDuration(arg1, arg2, arg3);
    }

    /**
     * SUBTRACTDATETIMESYIELDINGDAYTIMEDURATIONを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createSubtractDateTimesYieldingDayTimeDuration(Node arg1, Node arg2, Node arg3)
            throws CoreException {
        return new SubtractDateTimesYieldingDayTimeDuration(arg1, arg2, arg3);
    }

    /**
     * RESOLVEURIを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createResolveURI(Node arg1, Node arg2, Node arg3) throws CoreException {
        return new ResolveURI(arg1, arg2, arg3);
    }

    /**
     * ANYURIを生成します。
     * 
     * @param arg1
     *            変数1
     * @param arg2
     *            変数2
     * @param arg3
     *            変数3
     * @param arg4
     *            変数4
     * @param arg5
     *            変数5
     * @param arg6
     *            変数6
     * @param arg7
     *            変数7
     * @return 生成されたSWRLBuiltinAtomデータ
     * @throws CoreException
     */
    protected SWRLBuiltinAtom createAnyURI(Node arg1, Node arg2, Node arg3, Node arg4, Node arg5, Node arg6, Node arg7)
            throws CoreException {
        // Seven nodes are passed straight through in the order given.
        return new AnyURI(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

}
