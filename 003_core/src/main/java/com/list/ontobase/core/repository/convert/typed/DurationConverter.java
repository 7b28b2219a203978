/*
 * Encodes xsd:duration literals as byte keys and decodes them into literal nodes. toNormalize
 * rebuilds a duration string from the parsed XSDDuration's fields through toStringXSDDuration and
 * stores it after a type byte. toByte stores the lexical form and any language tag instead. toNode
 * reads the text back, maps the type byte to a datatype through the DatatypeManager, and splits
 * off a tag at the last '@'.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

/**
 * <p>
 * Only using <code>DurationConverter</code> to converter<code>xsd:Duration</code> to
 * internal indexing in JUJO System.
 * </p>
 * Notice that, <em>xsd:Duration</em> map to XSDDuration
 * {@link com.hp.hpl.jena.datatypes.xsd.XSDDuration}.
 */

public class DurationConverter implements NodeConverter {
    /**
     * Only toNode reads this, to turn the leading type byte into an RDF datatype.
     */
    private DatatypeManager dm;

    public DurationConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    /**
     * Builds the text in the fixed order years, months, days, then hours, minutes, seconds, and
     * skips zero fields. One year, two months, three hours and 4.5 seconds give "P1Y2MT3H4.5S"; a
     * duration whose fields are all zero gives just "P".
     */
    public String toStringXSDDuration(XSDDuration xsd) {
        int year = xsd.getYears();
        int month = xsd.getMonths();
        int day = xsd.getDays();
        int hour = xsd.getHours();
        int minute = xsd.getMinutes();
        double seconds = xsd.getSeconds();

        StringBuffer message = new StringBuffer(30);
        int negate = 1;

        // A single negative field makes the whole text negative: the sign is written once and each
        // field is multiplied by -1, so -1 year and -2 days give "-P1Y2D".
        if ((year < 0) || (month < 0) || (day < 0) ||
            (hour < 0) || (minute < 0) || (seconds < 0)) {
            message.append('-');
            negate = -1;
        }
        message.append('P');

        if (year != 0) {
            message.append(negate * year);
            message.append('Y');
        }
        if (month != 0) {
            message.append(negate * month);
            message.append('M');
        }
        if (day != 0) {
            message.append(negate * day);
            message.append('D');
        }
        // The 'T' is written only when a time field is non-zero, and it keeps the minute 'M' apart
        // from the month 'M'.
        if ((hour != 0) || (minute != 0) || (seconds != 0)) {
            message.append('T');
            if (hour != 0) {
                message.append(negate * hour);
                message.append('H');
            }
            if (minute != 0) {
                message.append(negate * minute);
                message.append('M');
            }
            if (seconds != 0) {
                // Seconds are a double, so whole seconds print with a fraction: 5 seconds appends
                // "5.0S".
                message.append(negate * seconds);
                message.append('S');
            }
        }

        return message.toString();
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {

        Object idxValue = node.getIndexingValue();
        if (idxValue instanceof XSDDuration) {
            XSDDuration lex = (XSDDuration)idxValue;
            // The key is this rebuilt text, not the lexical form, so fields always appear in one
            // order.
            String str = toStringXSDDuration(lex);
            // Two bytes are reserved per character after the type byte, so "P1Y" takes 7 bytes.
            byte[] ret = new byte[str.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, str);

            return ret;
        } else if (idxValue instanceof String) {
            String lex = (String)idxValue;
            byte[] ret = new byte[lex.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);

            return ret;
        } else {
            // Any other indexing-value class, including a null value, is refused with code 30305.
            throw new CoreException(30305);
        }
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {

        // Stores the literal as written; a non-empty language tag follows after '@'.
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        if ((lang != null) && (!lang.equals(""))) {
            lex += ("@" + lang);
        }
        byte[] ret = new byte[lex.length() * 2 + 1];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, lex);

        return ret;
    }

    @Override
    public Node toNode(byte[] data, int off, int len) throws CoreException {

        byte type = data[off];
        // len covers the type byte, so the text is len - 1 bytes starting at off + 1.
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        // The last '@' splits off a tag: "P1D@en" gives "P1D" and "en"; with no '@' the tag is
        // null.
        int i = lex.lastIndexOf('@');
        if (i != -1) {
            int index = lex.length();
            String le = lex.substring(0, i);
            String lang = lex.substring(i + 1, index);

            return Node.createLiteral(le, lang, dtype);
        } else {

            return Node.createLiteral(lex, null, dtype);
        }
    }

}
