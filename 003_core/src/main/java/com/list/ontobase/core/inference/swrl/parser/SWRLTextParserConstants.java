package com.list.ontobase.core.inference.swrl.parser;

/**
 * Token literal values and constants.
 */
public interface SWRLTextParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int WS = 6;
  /** RegularExpression Id. */
  int SINGLE_LINE_COMMENT = 7;
  /** RegularExpression Id. */
  int IRIref = 8;
  /** RegularExpression Id. */
  int PNAME_NS = 9;
  /** RegularExpression Id. */
  int PNAME_LN = 10;
  /** RegularExpression Id. */
  int BLANK_NODE_LABEL = 11;
  /** RegularExpression Id. */
  int VAR1 = 12;
  /** RegularExpression Id. */
  int VAR2 = 13;
  /** RegularExpression Id. */
  int LANGTAG = 14;
  /** RegularExpression Id. */
  int A2Z = 15;
  /** RegularExpression Id. */
  int A2ZN = 16;
  /** RegularExpression Id. */
  int KW_A = 17;
  /** RegularExpression Id. */
  int PREFIX = 18;
  /** RegularExpression Id. */
  int AXIOM = 19;
  /** RegularExpression Id. */
  int DIGITS = 20;
  /** RegularExpression Id. */
  int INTEGER = 21;
  /** RegularExpression Id. */
  int DECIMAL = 22;
  /** RegularExpression Id. */
  int DOUBLE = 23;
  /** RegularExpression Id. */
  int INTEGER_POSITIVE = 24;
  /** RegularExpression Id. */
  int DECIMAL_POSITIVE = 25;
  /** RegularExpression Id. */
  int DOUBLE_POSITIVE = 26;
  /** RegularExpression Id. */
  int INTEGER_NEGATIVE = 27;
  /** RegularExpression Id. */
  int DECIMAL_NEGATIVE = 28;
  /** RegularExpression Id. */
  int DOUBLE_NEGATIVE = 29;
  /** RegularExpression Id. */
  int EXPONENT = 30;
  /** RegularExpression Id. */
  int QUOTE_3D = 31;
  /** RegularExpression Id. */
  int QUOTE_3S = 32;
  /** RegularExpression Id. */
  int ECHAR = 33;
  /** RegularExpression Id. */
  int STRING_LITERAL1 = 34;
  /** RegularExpression Id. */
  int STRING_LITERAL2 = 35;
  /** RegularExpression Id. */
  int STRING_LITERAL_LONG1 = 36;
  /** RegularExpression Id. */
  int STRING_LITERAL_LONG2 = 37;
  /** RegularExpression Id. */
  int LPAREN = 38;
  /** RegularExpression Id. */
  int RPAREN = 39;
  /** RegularExpression Id. */
  int NIL = 40;
  /** RegularExpression Id. */
  int LBRACE = 41;
  /** RegularExpression Id. */
  int RBRACE = 42;
  /** RegularExpression Id. */
  int LBRACKET = 43;
  /** RegularExpression Id. */
  int RBRACKET = 44;
  /** RegularExpression Id. */
  int ANON = 45;
  /** RegularExpression Id. */
  int COMMA = 46;
  /** RegularExpression Id. */
  int COLON = 47;
  /** RegularExpression Id. */
  int PLUS = 48;
  /** RegularExpression Id. */
  int MINUS = 49;
  /** RegularExpression Id. */
  int STAR = 50;
  /** RegularExpression Id. */
  int OPAND = 51;
  /** RegularExpression Id. */
  int IMPLY = 52;
  /** RegularExpression Id. */
  int DATATYPE = 53;
  /** RegularExpression Id. */
  int AT = 54;
  /** RegularExpression Id. */
  int PN_CHARS_BASE = 55;
  /** RegularExpression Id. */
  int PN_CHARS_U = 56;
  /** RegularExpression Id. */
  int PN_CHARS = 57;
  /** RegularExpression Id. */
  int PN_PREFIX = 58;
  /** RegularExpression Id. */
  int PN_LOCAL = 59;
  /** RegularExpression Id. */
  int VARNAME = 60;
  /** RegularExpression Id. */
  int UNKNOWN = 61;
  /** RegularExpression Id. */
  int SAME_AS = 62;
  /** RegularExpression Id. */
  int DIFFERENT_FROM = 63;
  /** RegularExpression Id. */
  int EQUAL = 64;
  /** RegularExpression Id. */
  int NOTEQUAL = 65;
  /** RegularExpression Id. */
  int LESSTHAN = 66;
  /** RegularExpression Id. */
  int LESSTHANOREQUAL = 67;
  /** RegularExpression Id. */
  int GREATERTHAN = 68;
  /** RegularExpression Id. */
  int GREATERTHANOREQUAL = 69;
  /** RegularExpression Id. */
  int ADD = 70;
  /** RegularExpression Id. */
  int SUBTRACT = 71;
  /** RegularExpression Id. */
  int MULTIPLY = 72;
  /** RegularExpression Id. */
  int DIVIDE = 73;
  /** RegularExpression Id. */
  int INTEGERDIVIDE = 74;
  /** RegularExpression Id. */
  int MOD = 75;
  /** RegularExpression Id. */
  int POW = 76;
  /** RegularExpression Id. */
  int UNARYPLUS = 77;
  /** RegularExpression Id. */
  int UNARYMINUS = 78;
  /** RegularExpression Id. */
  int ABS = 79;
  /** RegularExpression Id. */
  int CEILING = 80;
  /** RegularExpression Id. */
  int FLOOR = 81;
  /** RegularExpression Id. */
  int ROUND = 82;
  /** RegularExpression Id. */
  int ROUNDHALFTOEVEN = 83;
  /** RegularExpression Id. */
  int SIN = 84;
  /** RegularExpression Id. */
  int COS = 85;
  /** RegularExpression Id. */
  int TAN = 86;
  /** RegularExpression Id. */
  int BOOLEANNOT = 87;
  /** RegularExpression Id. */
  int STRINGEQUALIGNORECASE = 88;
  /** RegularExpression Id. */
  int STRINGCONCAT = 89;
  /** RegularExpression Id. */
  int SUBSTRING = 90;
  /** RegularExpression Id. */
  int STRINGLENGTH = 91;
  /** RegularExpression Id. */
  int NORMALIZESPACE = 92;
  /** RegularExpression Id. */
  int UPPERCASE = 93;
  /** RegularExpression Id. */
  int LOWERCASE = 94;
  /** RegularExpression Id. */
  int TRANSLATE = 95;
  /** RegularExpression Id. */
  int CONTAINS = 96;
  /** RegularExpression Id. */
  int CONTAINSIGNORECASE = 97;
  /** RegularExpression Id. */
  int STARTSWITH = 98;
  /** RegularExpression Id. */
  int ENDSWITH = 99;
  /** RegularExpression Id. */
  int SUBSTRINGBEFORE = 100;
  /** RegularExpression Id. */
  int SUBSTRINGAFTER = 101;
  /** RegularExpression Id. */
  int MATCHES = 102;
  /** RegularExpression Id. */
  int REPLACE = 103;
  /** RegularExpression Id. */
  int TOKENIZE = 104;
  /** RegularExpression Id. */
  int YEARMONTHDURATION = 105;
  /** RegularExpression Id. */
  int DAYTIMEDURATION = 106;
  /** RegularExpression Id. */
  int DATETIME = 107;
  /** RegularExpression Id. */
  int DATE = 108;
  /** RegularExpression Id. */
  int TIME = 109;
  /** RegularExpression Id. */
  int ADDYEARMONTHDURATIONS = 110;
  /** RegularExpression Id. */
  int SUBTRACTYEARMONTHDURATIONS = 111;
  /** RegularExpression Id. */
  int MULTIPLYYEARMONTHDURATION = 112;
  /** RegularExpression Id. */
  int DIVIDEYEARMONTHDURATIONS = 113;
  /** RegularExpression Id. */
  int ADDDAYTIMEDURATIONS = 114;
  /** RegularExpression Id. */
  int SUBTRACTDAYTIMEDURATIONS = 115;
  /** RegularExpression Id. */
  int MULTIPLYDAYTIMEDURATIONS = 116;
  /** RegularExpression Id. */
  int DIVIDEDAYTIMEDURATION = 117;
  /** RegularExpression Id. */
  int SUBTRACTDATES = 118;
  /** RegularExpression Id. */
  int SUBTRACTTIMES = 119;
  /** RegularExpression Id. */
  int ADDYEARMONTHDURATIONTODATETIME = 120;
  /** RegularExpression Id. */
  int ADDDAYTIMEDURATIONTODATETIME = 121;
  /** RegularExpression Id. */
  int SUBTRACTYEARMONTHDURATIONFROMDATETIME = 122;
  /** RegularExpression Id. */
  int SUBTRACTDAYTIMEDURATIONFROMDATETIME = 123;
  /** RegularExpression Id. */
  int ADDYEARMONTHDURATIONTODATE = 124;
  /** RegularExpression Id. */
  int ADDDAYTIMEDURATIONTODATE = 125;
  /** RegularExpression Id. */
  int SUBTRACTYEARMONTHDURATIONFROMDATE = 126;
  /** RegularExpression Id. */
  int SUBTRACTDAYTIMEDURATIONFROMDATE = 127;
  /** RegularExpression Id. */
  int ADDDAYTIMEDURATIONTOTIME = 128;
  /** RegularExpression Id. */
  int SUBTRACTDAYTIMEDURATIONFROMTIME = 129;
  /** RegularExpression Id. */
  int SUBTRACTDATETIMESYIELDINGYEARMONTHDURATION = 130;
  /** RegularExpression Id. */
  int SUBTRACTDATETIMESYIELDINGDAYTIMEDURATION = 131;
  /** RegularExpression Id. */
  int RESOLVEURI = 132;
  /** RegularExpression Id. */
  int ANYURI = 133;
  /** RegularExpression Id. */
  int LISTCONCAT = 134;
  /** RegularExpression Id. */
  int LISTINTERSECTION = 135;
  /** RegularExpression Id. */
  int LISTSUBTRACTION = 136;
  /** RegularExpression Id. */
  int MEMBER = 137;
  /** RegularExpression Id. */
  int LENGTH = 138;
  /** RegularExpression Id. */
  int FIRST = 139;
  /** RegularExpression Id. */
  int REST = 140;
  /** RegularExpression Id. */
  int SUBLIST = 141;
  /** RegularExpression Id. */
  int EMPTY = 142;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "<WS>",
    "<SINGLE_LINE_COMMENT>",
    "<IRIref>",
    "<PNAME_NS>",
    "<PNAME_LN>",
    "<BLANK_NODE_LABEL>",
    "<VAR1>",
    "<VAR2>",
    "<LANGTAG>",
    "<A2Z>",
    "<A2ZN>",
    "\"a\"",
    "\"prefix\"",
    "\"axiom\"",
    "<DIGITS>",
    "<INTEGER>",
    "<DECIMAL>",
    "<DOUBLE>",
    "<INTEGER_POSITIVE>",
    "<DECIMAL_POSITIVE>",
    "<DOUBLE_POSITIVE>",
    "<INTEGER_NEGATIVE>",
    "<DECIMAL_NEGATIVE>",
    "<DOUBLE_NEGATIVE>",
    "<EXPONENT>",
    "\"\\\"\\\"\\\"\"",
    "\"\\\'\\\'\\\'\"",
    "<ECHAR>",
    "<STRING_LITERAL1>",
    "<STRING_LITERAL2>",
    "<STRING_LITERAL_LONG1>",
    "<STRING_LITERAL_LONG2>",
    "\"(\"",
    "\")\"",
    "<NIL>",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "<ANON>",
    "\",\"",
    "\":\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"^\"",
    "\"->\"",
    "\"^^\"",
    "\"@\"",
    "<PN_CHARS_BASE>",
    "<PN_CHARS_U>",
    "<PN_CHARS>",
    "<PN_PREFIX>",
    "<PN_LOCAL>",
    "<VARNAME>",
    "<UNKNOWN>",
    "\"sameAs\"",
    "\"differentFrom\"",
    "\"equal\"",
    "\"notEqual\"",
    "\"lessThan\"",
    "\"lessThanOrEqual\"",
    "\"greaterThan\"",
    "\"greaterThanOrEqual\"",
    "\"add\"",
    "\"subtract\"",
    "\"multiply\"",
    "\"divide\"",
    "\"integerDivide\"",
    "\"mod\"",
    "\"pow\"",
    "\"unaryPlus\"",
    "\"unaryMinus\"",
    "\"abs\"",
    "\"ceiling\"",
    "\"floor\"",
    "\"round\"",
    "\"roundHalfToEven\"",
    "\"sin\"",
    "\"cos\"",
    "\"tan\"",
    "\"booleanNot\"",
    "\"stringEqualIgnoreCase\"",
    "\"stringConcat\"",
    "\"substring\"",
    "\"stringLength\"",
    "\"normalizeSpace\"",
    "\"upperCase\"",
    "\"lowerCase\"",
    "\"translate\"",
    "\"contains\"",
    "\"containsIgnoreCase\"",
    "\"startsWith\"",
    "\"endsWith\"",
    "\"substringBefore\"",
    "\"substringAfter\"",
    "\"matches\"",
    "\"replace\"",
    "\"tokenize\"",
    "\"yearMonthDuration\"",
    "\"dayTimeDuration\"",
    "\"dateTime\"",
    "\"date\"",
    "\"time\"",
    "\"addYearMonthDurations\"",
    "\"subtractYearMonthDurations\"",
    "\"multiplyYearMonthDuration\"",
    "\"divideYearMonthDurations\"",
    "\"addDayTimeDurations\"",
    "\"subtractDayTimeDurations\"",
    "\"multiplyDayTimeDurations\"",
    "\"divideDayTimeDuration\"",
    "\"subtractDates\"",
    "\"subtractTimes\"",
    "\"addYearMonthDurationToDateTime\"",
    "\"addDayTimeDurationToDateTime\"",
    "\"subtractYearMonthDurationFromDateTime\"",
    "\"subtractDayTimeDurationFromDateTime\"",
    "\"addYearMonthDurationToDate\"",
    "\"addDayTimeDurationToDate\"",
    "\"subtractYearMonthDurationFromDate\"",
    "\"subtractDayTimeDurationFromDate\"",
    "\"addDayTimeDurationToTime\"",
    "\"subtractDayTimeDurationFromTime\"",
    "\"subtractDateTimesYieldingYearMonthDuration\"",
    "\"subtractDateTimesYieldingDayTimeDuration\"",
    "\"resolveURI\"",
    "\"anyURI\"",
    "\"listConcat\"",
    "\"listIntersection\"",
    "\"listSubtraction\"",
    "\"member\"",
    "\"length\"",
    "\"first\"",
    "\"rest\"",
    "\"sublist\"",
    "\"empty\"",
  };

}
