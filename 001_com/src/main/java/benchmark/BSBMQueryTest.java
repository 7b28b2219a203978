/*
 * Runs a fixed set of 25 SPARQL queries against a query service and reports how long each one
 * takes. The constructor builds every query text once and keeps it in its own StringBuffer field,
 * so later calls only pick a text by number. run(queryType) chooses the text and sends it through
 * the shared SparqlQuery client. It then reads the reply in one of three ways, depending on the
 * query form: DESCRIBE and CONSTRUCT replies are written out as an RDF model, and SELECT replies
 * are drained and their rows counted. main walks the numbers 1 to 25 in order. It calls run ten
 * times per number, timing each call with the wall clock and printing the per-call times and their
 * whole-millisecond average.
 */
package benchmark;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.msg.common.OntoException;

import java.io.PrintWriter;

/**
 * Holds one client connection description and 25 prebuilt query texts. Every method reads these
 * fields, and none of them changes them after the constructor, so repeated run calls with the same
 * number always send the same text.
 */
public class BSBMQueryTest {
    /**
     * Created once in the constructor and reused by every run call, so all timed executions go
     * through the same client object rather than a new one per query.
     */
    private SparqlQuery query;
    /**
     * Fields sb1 to sb25 each hold one complete query; the digit in the name is the queryType
     * value that run maps to it. A query is added or renumbered by changing both the field built
     * in the constructor and the matching case in run.
     */
    private StringBuffer sb1;
    private StringBuffer sb2;
    private StringBuffer sb3;
    private StringBuffer sb4;
    private StringBuffer sb5;
    private StringBuffer sb6;
    private StringBuffer sb7;
    private StringBuffer sb8;
    private StringBuffer sb9;
    private StringBuffer sb10;
    private StringBuffer sb11;
    private StringBuffer sb12;
    private StringBuffer sb13;
    private StringBuffer sb14;
    private StringBuffer sb15;
    private StringBuffer sb16;
    private StringBuffer sb17;
    private StringBuffer sb18;
    private StringBuffer sb19;
    private StringBuffer sb20;
    private StringBuffer sb21;
    private StringBuffer sb22;
    private StringBuffer sb23;
    private StringBuffer sb24;
    private StringBuffer sb25;
    /**
     * Creates the client from the given host, port, service name and fetch count, then assembles
     * all 25 query strings. A failure while creating the client surfaces as an OntoException
     * before any query text is built. No query is executed here; execution waits until run is
     * called.
     */
    public BSBMQueryTest(String ip, int port, String serviceName, int fetchCount) throws OntoException {
        query = new SparqlQuery(ip, port, serviceName, fetchCount);
        sb1 = new StringBuffer();
        // Every fragment begins with a space, so appending never glues two tokens together;
        // without it, "?label" followed by "LIMIT 10" would become "?labelLIMIT 10" and the query
        // would not parse.
        sb1.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb1.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb1.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb1.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
        sb1.append(" SELECT DISTINCT ?product ?label");
        sb1.append(" WHERE { ");
        sb1.append(" ?product rdfs:label ?label .");
        // The keyword a is SPARQL shorthand for rdf:type, so this line restricts ?product to
        // instances of one fixed product type.
        sb1.append(" ?product a <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductType18> .");
        // The two productFeature patterns share ?product, so a product must carry both features to
        // match; having only one of them drops it.
        sb1.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature833> .");
        sb1.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature61> .");
        sb1.append(" ?product bsbm:productPropertyNumeric1 ?value1 . ");
        // Keeps only products whose numeric property 1 is strictly above 136; a value of exactly
        // 136 is excluded.
        sb1.append(" FILTER (?value1 > 136) ");
        sb1.append(" }");
        // Sorting happens before LIMIT is applied, so the 10 rows returned are the first 10 labels
        // in sorted order, not an arbitrary 10.
        sb1.append(" ORDER BY ?label");
        sb1.append(" LIMIT 10");

        // Fetches the detail row set for one fixed product: its label, comment, producer label,
        // feature labels and several textual and numeric properties. The required patterns are
        // joined on that single subject, and a product with several features yields one row per
        // feature. For example, a product with 5 features and single values elsewhere returns 5
        // rows.
        sb2 = new StringBuffer();
        sb2.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb2.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb2.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb2.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb2.append(" SELECT ?label ?comment ?producer ?productFeature ?propertyTextual1 ?propertyTextual2 ?propertyTextual3");
        sb2.append(" ?propertyNumeric1 ?propertyNumeric2 ?propertyTextual4 ?propertyTextual5 ?propertyNumeric4 ");
        sb2.append(" WHERE {");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> rdfs:label ?label .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> rdfs:comment ?comment .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:producer ?p .");
        // ?p links two patterns, so the producer must also be the dc:publisher of the product; a
        // product whose publisher differs from its producer returns no rows at all.
        sb2.append(" ?p rdfs:label ?producer .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> dc:publisher ?p .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productFeature ?f .");
        sb2.append(" ?f rdfs:label ?productFeature .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyTextual1 ?propertyTextual1 .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyTextual2 ?propertyTextual2 .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyTextual3 ?propertyTextual3 .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyNumeric1 ?propertyNumeric1 .");
        sb2.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyNumeric2 ?propertyNumeric2 .");
        // Wrapping these three properties in OPTIONAL keeps the row when a property is missing;
        // the corresponding variable is simply left unbound instead of removing the whole
        // solution.
        sb2.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyTextual4 ?propertyTextual4 }");
        sb2.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyTextual5 ?propertyTextual5 }");
        sb2.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product536> bsbm:productPropertyNumeric4 ?propertyNumeric4 }");
        sb2.append(" }");

        // Same detail query shape as sb2, aimed at a different fixed product, so it exercises the
        // same joins and OPTIONAL handling on other data.
        sb3 = new StringBuffer();
        sb3.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb3.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb3.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb3.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb3.append(" SELECT ?label ?comment ?producer ?productFeature ?propertyTextual1 ?propertyTextual2 ?propertyTextual3");
        sb3.append(" ?propertyNumeric1 ?propertyNumeric2 ?propertyTextual4 ?propertyTextual5 ?propertyNumeric4");
        sb3.append(" WHERE {");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> rdfs:label ?label .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> rdfs:comment ?comment .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:producer ?p .");
        sb3.append(" ?p rdfs:label ?producer .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> dc:publisher ?p .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productFeature ?f .");
        sb3.append(" ?f rdfs:label ?productFeature .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyTextual1 ?propertyTextual1 .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyTextual2 ?propertyTextual2 .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyTextual3 ?propertyTextual3 .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyNumeric1 ?propertyNumeric1 .");
        sb3.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyNumeric2 ?propertyNumeric2 .");
        sb3.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyTextual4 ?propertyTextual4 }");
        sb3.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyTextual5 ?propertyTextual5 }");
        sb3.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product650> bsbm:productPropertyNumeric4 ?propertyNumeric4 }");
        sb3.append(" }");

        // Lists up to 10 products of one type that have one required feature, meet two numeric
        // bounds and do not have a second feature. It does not use DISTINCT, so a product that
        // matches through several labels can appear more than once.
        sb4 = new StringBuffer();
        sb4.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb4.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb4.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb4.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
        sb4.append(" SELECT ?product ?label");
        sb4.append(" WHERE {");
        sb4.append(" ?product rdfs:label ?label .");
        sb4.append(" ?product a <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductType39> .");
        sb4.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature2068> .");
        sb4.append(" ?product bsbm:productPropertyNumeric1 ?p1 .");
        // SPARQL filters apply to their whole group, not to the point where they are written, so
        // these two tests constrain the final solutions just as if they sat at the end of the
        // block.
        sb4.append(" FILTER ( ?p1 > 156 ) ");
        sb4.append(" ?product bsbm:productPropertyNumeric3 ?p3 .");
        sb4.append(" FILTER (?p3 < 152 )");
        // Negation by absence. If a product has the excluded feature, the OPTIONAL binds ?testVar
        // to its label, bound() is true, and the filter drops the row. If the feature is missing,
        // ?testVar stays unbound and the row survives.
        sb4.append(" OPTIONAL { ");
        sb4.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature151> .");
        sb4.append(" ?product rdfs:label ?testVar }");
        sb4.append(" FILTER (!bound(?testVar)) ");
        sb4.append(" }");
        sb4.append(" ORDER BY ?label");
        sb4.append(" LIMIT 10");

       // Same detail query shape as sb2, aimed at a third fixed product.
       sb5 = new StringBuffer();
       sb5.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
       sb5.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
       sb5.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
       sb5.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
       sb5.append(" SELECT ?label ?comment ?producer ?productFeature ?propertyTextual1 ?propertyTextual2 ?propertyTextual3");
       sb5.append(" ?propertyNumeric1 ?propertyNumeric2 ?propertyTextual4 ?propertyTextual5 ?propertyNumeric4");
       sb5.append(" WHERE {");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> rdfs:label ?label .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> rdfs:comment ?comment .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:producer ?p .");
       sb5.append(" ?p rdfs:label ?producer .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> dc:publisher ?p .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productFeature ?f .");
       sb5.append(" ?f rdfs:label ?productFeature .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual1 ?propertyTextual1 .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual2 ?propertyTextual2 .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual3 ?propertyTextual3 .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyNumeric1 ?propertyNumeric1 .");
       sb5.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyNumeric2 ?propertyNumeric2 .");
       sb5.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual4 ?propertyTextual4 }");
       sb5.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual5 ?propertyTextual5 }");
       sb5.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyNumeric4 ?propertyNumeric4 }");
       sb5.append(" }");

        // Same detail query shape as sb2 for another fixed product; only the subject resource
        // differs from sb2, sb3, sb5, sb8 and sb9.
        sb6 = new StringBuffer();
        sb6.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb6.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb6.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb6.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb6.append(" SELECT ?label ?comment ?producer ?productFeature ?propertyTextual1 ?propertyTextual2 ?propertyTextual3");
        sb6.append(" ?propertyNumeric1 ?propertyNumeric2 ?propertyTextual4 ?propertyTextual5 ?propertyNumeric4");
        sb6.append(" WHERE {");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> rdfs:label ?label .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> rdfs:comment ?comment .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:producer ?p .");
        sb6.append(" ?p rdfs:label ?producer .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> dc:publisher ?p . ");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productFeature ?f .");
        sb6.append(" ?f rdfs:label ?productFeature .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyTextual1 ?propertyTextual1 .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyTextual2 ?propertyTextual2 .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyTextual3 ?propertyTextual3 .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyNumeric1 ?propertyNumeric1 .");
        sb6.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyNumeric2 ?propertyNumeric2 .");
        sb6.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyTextual4 ?propertyTextual4 }");
        sb6.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyTextual5 ?propertyTextual5 }");
        sb6.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product295> bsbm:productPropertyNumeric4 ?propertyNumeric4 }");
        sb6.append(" }");

        // Combines two alternative match rules with UNION. Each branch requires the same product
        // type and one shared feature plus a branch-specific second feature and numeric bound.
        // DISTINCT merges a product that satisfies both branches with the same label and textual
        // value into a single row.
        sb7 = new StringBuffer();
        sb7.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb7.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb7.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb7.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
        sb7.append(" SELECT DISTINCT ?product ?label ?propertyTextual");
        sb7.append(" WHERE {");
        // Each branch is its own braced group, and a FILTER inside a branch constrains only that
        // branch; ?p1 is tested in the first and ?p2 in the second.
        sb7.append(" {");
        sb7.append(" ?product rdfs:label ?label .");
        sb7.append(" ?product rdf:type <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductType42> .");
        sb7.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature193> .");
        sb7.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature2181> .");
        sb7.append(" ?product bsbm:productPropertyTextual1 ?propertyTextual .");
        sb7.append(" ?product bsbm:productPropertyNumeric1 ?p1 .");
        sb7.append(" FILTER ( ?p1 > 457 )");
        sb7.append(" } UNION {");
        sb7.append(" ?product rdfs:label ?label .");
        sb7.append(" ?product rdf:type <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductType42> .");
        sb7.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature193> .");
        sb7.append(" ?product bsbm:productFeature <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/ProductFeature2219> .");
        sb7.append(" ?product bsbm:productPropertyTextual1 ?propertyTextual .");
        sb7.append(" ?product bsbm:productPropertyNumeric2 ?p2 .");
        sb7.append(" FILTER ( ?p2> 488 ) ");
        sb7.append(" }");
        sb7.append(" }");
        sb7.append(" ORDER BY ?label");
        // OFFSET is applied after sorting and before LIMIT, so the reply holds rows 6 through 15
        // of the sorted list. If only 8 rows match, just rows 6 to 8 come back.
        sb7.append(" OFFSET 5");
        sb7.append(" LIMIT 10");
        
        
        // Carries the same query text as sb5, so runs numbered 5 and 8 send identical requests to
        // the service.
        sb8 = new StringBuffer();
        sb8.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb8.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb8.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb8.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb8.append(" SELECT ?label ?comment ?producer ?productFeature ?propertyTextual1 ?propertyTextual2 ?propertyTextual3");
        sb8.append(" ?propertyNumeric1 ?propertyNumeric2 ?propertyTextual4 ?propertyTextual5 ?propertyNumeric4");
        sb8.append(" WHERE {");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> rdfs:label ?label .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> rdfs:comment ?comment .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:producer ?p .");
        sb8.append(" ?p rdfs:label ?producer .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> dc:publisher ?p .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productFeature ?f .");
        sb8.append(" ?f rdfs:label ?productFeature .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual1 ?propertyTextual1 .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual2 ?propertyTextual2 .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual3 ?propertyTextual3 .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyNumeric1 ?propertyNumeric1 .");
        sb8.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyNumeric2 ?propertyNumeric2 .");
        sb8.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual4 ?propertyTextual4 }");
        sb8.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyTextual5 ?propertyTextual5 }");
        sb8.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer1/Product33> bsbm:productPropertyNumeric4 ?propertyNumeric4 }");
        sb8.append(" }");

        // Same detail query shape as sb2 for yet another fixed product.
        sb9 = new StringBuffer();
        sb9.append(" PREFIX bsbm-inst: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/>");
        sb9.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb9.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb9.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb9.append(" SELECT ?label ?comment ?producer ?productFeature ?propertyTextual1 ?propertyTextual2 ?propertyTextual3");
        sb9.append(" ?propertyNumeric1 ?propertyNumeric2 ?propertyTextual4 ?propertyTextual5 ?propertyNumeric4");
        sb9.append(" WHERE {");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> rdfs:label ?label .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> rdfs:comment ?comment .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:producer ?p .");
        sb9.append(" ?p rdfs:label ?producer .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> dc:publisher ?p .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productFeature ?f .");
        sb9.append(" ?f rdfs:label ?productFeature .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyTextual1 ?propertyTextual1 .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyTextual2 ?propertyTextual2 .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyTextual3 ?propertyTextual3 .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyNumeric1 ?propertyNumeric1 .");
        sb9.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyNumeric2 ?propertyNumeric2 .");
        sb9.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyTextual4 ?propertyTextual4 }");
        sb9.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyTextual5 ?propertyTextual5 }");
        sb9.append(" OPTIONAL { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product341> bsbm:productPropertyNumeric4 ?propertyNumeric4 }");
        sb9.append(" }");
        
        // Finds up to 5 products similar to one fixed product. A candidate must share at least one
        // feature and have both numeric properties 1 and 2 inside a window around the original's
        // values. DISTINCT is needed because a candidate that shares several features would
        // otherwise produce one row per shared feature.
        sb10 = new StringBuffer();
        sb10.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb10.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
        sb10.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb10.append(" SELECT DISTINCT ?product ?productLabel");
        sb10.append(" WHERE { ");
        sb10.append(" ?product rdfs:label ?productLabel .");
        // Excludes the reference product itself, which would otherwise match every similarity test
        // against its own values.
        sb10.append(" FILTER (<http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product638> != ?product)");
        sb10.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product638> bsbm:productFeature ?prodFeature .");
        sb10.append(" ?product bsbm:productFeature ?prodFeature .");
        sb10.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product638> bsbm:productPropertyNumeric1 ?origProperty1 .");
        sb10.append(" ?product bsbm:productPropertyNumeric1 ?simProperty1 .");
        // The window is open on both ends. For example, if the original's property 1 is 500, a
        // candidate passes only with values from 381 to 619, because 380 and 620 fail the strict
        // comparisons.
        sb10.append(" FILTER (?simProperty1 < (?origProperty1 + 120) && ?simProperty1 > (?origProperty1 - 120))");
        sb10.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer14/Product638> bsbm:productPropertyNumeric2 ?origProperty2 .");
        sb10.append(" ?product bsbm:productPropertyNumeric2 ?simProperty2 .");
        // Same open-window rule with a width of 170. An original property 2 of 300 accepts
        // candidate values strictly between 130 and 470.
        sb10.append(" FILTER (?simProperty2 < (?origProperty2 + 170) && ?simProperty2 > (?origProperty2 - 170))");        
        sb10.append(" }");
        sb10.append(" ORDER BY ?productLabel");
        sb10.append(" LIMIT 5");

        // Returns one fixed product's label together with two independent OPTIONAL blocks:
        // qualifying offers and reviews. Because the blocks do not share variables, their matches
        // combine as a cross product. For example, 3 offers and 4 reviews yield 12 rows, while no
        // offers and 4 reviews yield 4 rows, and neither yields 1 row with only the label bound.
        sb11 = new StringBuffer();
        sb11.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb11.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb11.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb11.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb11.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb11.append(" SELECT ?productLabel ?offer ?price ?vendor ?vendorTitle ?review ?revTitle ");
        sb11.append(" ?reviewer ?revName ?rating1 ?rating2");
        sb11.append(" WHERE {");
        sb11.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product301> rdfs:label ?productLabel .");
        sb11.append(" OPTIONAL {");
        sb11.append(" ?offer bsbm:product <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product301> .");
        sb11.append(" ?offer bsbm:price ?price .");
        sb11.append(" ?offer bsbm:vendor ?vendor .");
        sb11.append(" ?vendor rdfs:label ?vendorTitle .");
        // The vendor must be located in one fixed country resource, and must also be the offer's
        // dc:publisher; an offer failing any line in this block contributes nothing, but the
        // product label row remains.
        sb11.append(" ?vendor bsbm:country <http://downlode.org/rdf/iso-3166/countries#DE> .");
        sb11.append(" ?offer dc:publisher ?vendor . ");
        sb11.append(" ?offer bsbm:validTo ?date .");
        // The literal is typed as xsd:dateTime, so the comparison is made on time values rather
        // than on string characters; an offer with no validTo value fails the whole offer block.
        sb11.append(" FILTER (?date > \"2008-06-20T00:00:00\"^^<http://www.w3.org/2001/XMLSchema#dateTime> )");
        sb11.append(" }");
        sb11.append(" OPTIONAL {");
        sb11.append(" ?review bsbm:reviewFor <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product301> .");
        sb11.append(" ?review rev:reviewer ?reviewer .");
        sb11.append(" ?reviewer foaf:name ?revName .");
        sb11.append(" ?review dc:title ?revTitle .");
        // Nested OPTIONAL blocks keep a review that lacks rating1 or rating2; only the missing
        // rating variable is unbound.
        sb11.append(" OPTIONAL { ?review bsbm:rating1 ?rating1 . }");
        sb11.append(" OPTIONAL { ?review bsbm:rating2 ?rating2 . } ");
        sb11.append(" }");
        sb11.append(" }");
        
        // Same product, offer and review query shape as sb11 for another fixed product.
        sb12 = new StringBuffer();
        sb12.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb12.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb12.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb12.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb12.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb12.append(" SELECT ?productLabel ?offer ?price ?vendor ?vendorTitle ?review ?revTitle ");
        sb12.append(" ?reviewer ?revName ?rating1 ?rating2");
        sb12.append(" WHERE { ");
        sb12.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer9/Product429> rdfs:label ?productLabel .");
        sb12.append(" OPTIONAL {");
        sb12.append(" ?offer bsbm:product <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer9/Product429> .");
        sb12.append(" ?offer bsbm:price ?price .");
        sb12.append(" ?offer bsbm:vendor ?vendor .");
        sb12.append(" ?vendor rdfs:label ?vendorTitle .");
        sb12.append(" ?vendor bsbm:country <http://downlode.org/rdf/iso-3166/countries#DE> .");
        sb12.append(" ?offer dc:publisher ?vendor . ");
        sb12.append(" ?offer bsbm:validTo ?date .");
        sb12.append(" FILTER (?date > \"2008-06-20T00:00:00\"^^<http://www.w3.org/2001/XMLSchema#dateTime> )");
        sb12.append(" }"); 
        sb12.append(" OPTIONAL {");
        sb12.append(" ?review bsbm:reviewFor <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer9/Product429> .");
        sb12.append(" ?review rev:reviewer ?reviewer .");
        sb12.append(" ?reviewer foaf:name ?revName .");
        sb12.append(" ?review dc:title ?revTitle .");
        sb12.append(" OPTIONAL { ?review bsbm:rating1 ?rating1 . }");
        sb12.append(" OPTIONAL { ?review bsbm:rating2 ?rating2 . } ");
        sb12.append(" }");
        sb12.append(" }");
        
        // Returns every product whose label matches the given regular expression, with no ORDER BY
        // or LIMIT, so the row count depends entirely on the data. Without flags, regex is
        // case-sensitive and unanchored, so the word matches anywhere inside a label but not in a
        // different letter case.
        sb13 = new StringBuffer();
        sb13.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb13.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
        sb13.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb13.append(" SELECT ?product ?label");
        sb13.append(" WHERE {");
        sb13.append(" ?product rdfs:label ?label .");
        sb13.append(" ?product rdf:type bsbm:Product .");
        sb13.append(" FILTER regex(?label, \"sashayed\")");
        sb13.append(" }");
        
        // Same product, offer and review query shape as sb11 for a third fixed product.
        sb14 = new StringBuffer();
        sb14.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb14.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb14.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb14.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb14.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb14.append(" SELECT ?productLabel ?offer ?price ?vendor ?vendorTitle ?review ?revTitle ");
        sb14.append(" ?reviewer ?revName ?rating1 ?rating2");
        sb14.append(" WHERE { ");
        sb14.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product336> rdfs:label ?productLabel .");
        sb14.append(" OPTIONAL {");
        sb14.append(" ?offer bsbm:product <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product336> .");
        sb14.append(" ?offer bsbm:price ?price .");
        sb14.append(" ?offer bsbm:vendor ?vendor .");
        sb14.append(" ?vendor rdfs:label ?vendorTitle .");
        sb14.append(" ?vendor bsbm:country <http://downlode.org/rdf/iso-3166/countries#DE> .");
        sb14.append(" ?offer dc:publisher ?vendor . ");
        sb14.append(" ?offer bsbm:validTo ?date .");
        sb14.append(" FILTER (?date > \"2008-06-20T00:00:00\"^^<http://www.w3.org/2001/XMLSchema#dateTime> )");
        sb14.append(" }");
        sb14.append(" OPTIONAL {");
        sb14.append(" ?review bsbm:reviewFor <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer8/Product336> .");
        sb14.append(" ?review rev:reviewer ?reviewer .");
        sb14.append(" ?reviewer foaf:name ?revName .");
        sb14.append(" ?review dc:title ?revTitle .");
        sb14.append(" OPTIONAL { ?review bsbm:rating1 ?rating1 . }");
        sb14.append(" OPTIONAL { ?review bsbm:rating2 ?rating2 . } ");
        sb14.append(" }");
        sb14.append(" }");
        
        // Same product, offer and review query shape as sb11 for a fourth fixed product.
        sb15 = new StringBuffer();
        sb15.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb15.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb15.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb15.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb15.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb15.append(" SELECT ?productLabel ?offer ?price ?vendor ?vendorTitle ?review ?revTitle ");
        sb15.append(" ?reviewer ?revName ?rating1 ?rating2");
        sb15.append(" WHERE { ");
        sb15.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer10/Product472> rdfs:label ?productLabel .");
        sb15.append(" OPTIONAL {");
        sb15.append(" ?offer bsbm:product <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer10/Product472> .");
        sb15.append(" ?offer bsbm:price ?price .");
        sb15.append(" ?offer bsbm:vendor ?vendor .");
        sb15.append(" ?vendor rdfs:label ?vendorTitle .");
        sb15.append(" ?vendor bsbm:country <http://downlode.org/rdf/iso-3166/countries#DE> .");
        sb15.append(" ?offer dc:publisher ?vendor .");
        sb15.append(" ?offer bsbm:validTo ?date .");
        sb15.append(" FILTER (?date > \"2008-06-20T00:00:00\"^^<http://www.w3.org/2001/XMLSchema#dateTime> )");
        sb15.append(" }");
        sb15.append(" OPTIONAL {");
        sb15.append(" ?review bsbm:reviewFor <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer10/Product472> .");
        sb15.append(" ?review rev:reviewer ?reviewer .");
        sb15.append(" ?reviewer foaf:name ?revName .");
        sb15.append(" ?review dc:title ?revTitle .");
        sb15.append(" OPTIONAL { ?review bsbm:rating1 ?rating1 . }");
        sb15.append(" OPTIONAL { ?review bsbm:rating2 ?rating2 . } ");
        sb15.append(" }");
        sb15.append(" }");
        
        // Lists up to 20 reviews of one fixed product, newest first. Each review must have a
        // title, an English-tagged text, a date and a named reviewer, and up to four ratings are
        // optional. A review missing any required part is left out, while a missing rating only
        // leaves that variable unbound.
        sb16 = new StringBuffer();
        sb16.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb16.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb16.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb16.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb16.append(" SELECT ?title ?text ?reviewDate ?reviewer ?reviewerName ?rating1 ?rating2 ?rating3 ?rating4");
        sb16.append(" WHERE { ");
        sb16.append(" ?review bsbm:reviewFor <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer11/Product486> .");
        sb16.append(" ?review dc:title ?title .");
        sb16.append(" ?review rev:text ?text .");
        // langMatches with the range "EN" compares case-insensitively and also accepts subtags, so
        // texts tagged en or en-GB pass. Untagged text has an empty language and fails.
        sb16.append(" FILTER langMatches( lang(?text), \"EN\" ) ");
        sb16.append(" ?review bsbm:reviewDate ?reviewDate .");
        sb16.append(" ?review rev:reviewer ?reviewer .");
        sb16.append(" ?reviewer foaf:name ?reviewerName .");
        sb16.append(" OPTIONAL { ?review bsbm:rating1 ?rating1 . }");
        sb16.append(" OPTIONAL { ?review bsbm:rating2 ?rating2 . }");
        sb16.append(" OPTIONAL { ?review bsbm:rating3 ?rating3 . }");
        sb16.append(" OPTIONAL { ?review bsbm:rating4 ?rating4 . }");
        sb16.append(" }");
        // DESC reverses the sort, and LIMIT then keeps the 20 most recent review dates.
        sb16.append(" ORDER BY DESC(?reviewDate)");
        sb16.append(" LIMIT 20");
       
        // A DESCRIBE query for the reviewer of one fixed review. Its reply is an RDF graph rather
        // than rows, so run sends it through the model branch for numbers 17, 18, 20 and 21; the
        // triples the graph holds are decided by the service.
        sb17 = new StringBuffer();
        sb17.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb17.append(" DESCRIBE ?x");
        sb17.append(" WHERE { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromRatingSite1/Review2174> rev:reviewer ?x }");
        

        // Another DESCRIBE query of the same shape as sb17, for a different review.
        sb18 = new StringBuffer();
        sb18.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb18.append(" DESCRIBE ?x");
        sb18.append(" WHERE { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromRatingSite1/Review5997> rev:reviewer ?x }");

        // Same review-listing query shape as sb16 for another fixed product.
        sb19 = new StringBuffer();
        sb19.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb19.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb19.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb19.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb19.append(" SELECT ?title ?text ?reviewDate ?reviewer ?reviewerName ?rating1 ?rating2 ?rating3 ?rating4");
        sb19.append(" WHERE { ");
        sb19.append(" ?review bsbm:reviewFor <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer6/Product226> .");
        sb19.append(" ?review dc:title ?title .");
        sb19.append(" ?review rev:text ?text .");
        sb19.append(" FILTER langMatches( lang(?text), \"EN\" ) ");
        sb19.append(" ?review bsbm:reviewDate ?reviewDate .");
        sb19.append(" ?review rev:reviewer ?reviewer .");
        sb19.append(" ?reviewer foaf:name ?reviewerName .");
        sb19.append(" OPTIONAL { ?review bsbm:rating1 ?rating1 . }");
        sb19.append(" OPTIONAL { ?review bsbm:rating2 ?rating2 . }");
        sb19.append(" OPTIONAL { ?review bsbm:rating3 ?rating3 . }");
        sb19.append(" OPTIONAL { ?review bsbm:rating4 ?rating4 . }");
        sb19.append(" }");
        sb19.append(" ORDER BY DESC(?reviewDate)");
        sb19.append(" LIMIT 20");
        
        
        // DESCRIBE query of the sb17 shape for a third review; its number 20 appears in run's
        // model branch condition.
        sb20 = new StringBuffer();
        sb20.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb20.append(" DESCRIBE ?x");
        sb20.append(" WHERE { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromRatingSite1/Review3219> rev:reviewer ?x }");
        
        
        // DESCRIBE query of the sb17 shape for a fourth review; its number 21 appears in run's
        // model branch condition.
        sb21 = new StringBuffer();
        sb21.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb21.append(" DESCRIBE ?x");
        sb21.append(" WHERE { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromRatingSite1/Review6485> rev:reviewer ?x }");
        
        
        // Finds up to 10 distinct offers for one fixed product. Each offer must come from a vendor
        // in a fixed country who is also its publisher, and must promise delivery in 3 days or
        // fewer and be valid after a cutoff time. Rows are returned cheapest first.
        sb22 = new StringBuffer();
        sb22.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        // The xsd prefix is used only by the cast in ORDER BY below.
        sb22.append(" PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> ");
        sb22.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb22.append(" SELECT DISTINCT ?offer ?price");
        sb22.append(" WHERE {");
        sb22.append(" ?offer bsbm:product <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer9/Product394> .");
        sb22.append(" ?offer bsbm:vendor ?vendor .");
        sb22.append(" ?offer dc:publisher ?vendor .");
        sb22.append(" ?vendor bsbm:country <http://downlode.org/rdf/iso-3166/countries#US> .");
        sb22.append(" ?offer bsbm:deliveryDays ?deliveryDays .");
        // The bound is inclusive: an offer with exactly 3 delivery days passes, and one with 4
        // does not.
        sb22.append(" FILTER (?deliveryDays <= 3)");
        sb22.append(" ?offer bsbm:price ?price .");
        sb22.append(" ?offer bsbm:validTo ?date .");
        sb22.append(" FILTER (?date > \"2008-06-20T00:00:00\"^^<http://www.w3.org/2001/XMLSchema#dateTime> )");
        sb22.append(" }");
        // Casting str(?price) to xsd:double makes the sort numeric whatever datatype the stored
        // price has. A price of 10 then sorts after 9.5, whereas a plain string order would place
        // "10" first.
        sb22.append(" ORDER BY xsd:double(str(?price))");
        sb22.append(" LIMIT 10");
        
        // Same cheapest-offer query shape as sb22 for another fixed product.
        sb23 = new StringBuffer();
        sb23.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb23.append(" PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> ");
        sb23.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        sb23.append(" SELECT DISTINCT ?offer ?price");
        sb23.append(" WHERE {");
        sb23.append(" ?offer bsbm:product <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromProducer7/Product306> .");
        sb23.append(" ?offer bsbm:vendor ?vendor .");
        sb23.append(" ?offer dc:publisher ?vendor .");
        sb23.append(" ?vendor bsbm:country <http://downlode.org/rdf/iso-3166/countries#US> .");
        sb23.append(" ?offer bsbm:deliveryDays ?deliveryDays .");
        sb23.append(" FILTER (?deliveryDays <= 3)");
        sb23.append(" ?offer bsbm:price ?price .");
        sb23.append(" ?offer bsbm:validTo ?date .");
        sb23.append(" FILTER (?date > \"2008-06-20T00:00:00\"^^<http://www.w3.org/2001/XMLSchema#dateTime> )");
        sb23.append(" }");
        sb23.append(" ORDER BY xsd:double(str(?price))");
        sb23.append(" LIMIT 10");
        
        // Lists every triple that touches one fixed offer, in either direction, without any PREFIX
        // because all IRIs are written in full. Outgoing triples bind ?property and ?hasValue and
        // leave ?isValueOf unbound, and incoming triples do the reverse. An offer with 8 outgoing
        // and 2 incoming triples yields 10 rows.
        sb24 = new StringBuffer();
        sb24.append(" SELECT ?property ?hasValue ?isValueOf");
        sb24.append(" WHERE {");
        sb24.append(" { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor2/Offer2450> ?property ?hasValue }");
        sb24.append(" UNION");
        sb24.append(" { ?isValueOf ?property <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor2/Offer2450> }");
        sb24.append(" }");
        
        // A CONSTRUCT query that rebuilds one fixed offer as a new graph using export-vocabulary
        // predicates. Its reply is a model, which run handles in the number 25 branch. The WHERE
        // block has no OPTIONAL, so if any piece is missing (for example a vendor without a
        // homepage), no solution exists and the constructed graph is empty.
        sb25 = new StringBuffer();
        sb25.append(" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>");
        sb25.append(" PREFIX rev: <http://purl.org/stuff/rev#>");
        sb25.append(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>");
        sb25.append(" PREFIX bsbm: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/>");
        sb25.append(" PREFIX bsbm-export: <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/export/>");
        sb25.append(" PREFIX dc: <http://purl.org/dc/elements/1.1/>");
        // The template reuses variables bound in WHERE; each solution instantiates all eight
        // triples, and the stored validTo value reappears under the validuntil predicate.
        sb25.append(" CONSTRUCT {  <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:product ?productURI .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:productlabel ?productlabel .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:vendor ?vendorname .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:vendorhomepage ?vendorhomepage .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:offerURL ?offerURL .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:price ?price .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:deliveryDays ?deliveryDays .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm-export:validuntil ?validTo }");
        sb25.append(" WHERE { <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm:product ?productURI .");
        sb25.append(" ?productURI rdfs:label ?productlabel .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm:vendor ?vendorURI .");
        sb25.append(" ?vendorURI rdfs:label ?vendorname .");
        sb25.append(" ?vendorURI foaf:homepage ?vendorhomepage .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm:offerWebpage ?offerURL .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm:price ?price .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm:deliveryDays ?deliveryDays .");
        sb25.append(" <http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/dataFromVendor4/Offer8075> bsbm:validTo ?validTo }");        
    }
    
    /**
     * Sends the query whose number is queryType and reports the reply on standard output. Numbers
     * 1 to 25 select sb1 to sb25. The reply is read as a model for the DESCRIBE numbers and for
     * 25, and as a result set for all other numbers. Any OntoException from the client propagates
     * to the caller unchanged.
     */
    public void run(int queryType) throws OntoException{
        // Starts as null and is assigned by the switch; each case converts its prebuilt buffer to
        // a fresh String, leaving the buffer itself untouched for the next call.
        String queryString = null;                
        switch(queryType){
            case 1:
                queryString = sb1.toString();break;
            case 2:
                queryString = sb2.toString();break;
            case 3:
                queryString = sb3.toString();break;
            case 4:
                queryString = sb4.toString();break;
            case 5:
                queryString = sb5.toString();break;
            case 6:
                queryString = sb6.toString();break;
            case 7:
                queryString = sb7.toString();break;
            case 8:
                queryString = sb8.toString();break;
            case 9:
                queryString = sb9.toString();break;
            case 10:
                queryString = sb10.toString();break;
            case 11:
                queryString = sb11.toString();break;
            case 12:
                queryString = sb12.toString();break;
            case 13:
                queryString = sb13.toString();break;
            case 14:
                queryString = sb14.toString();break;
            case 15:
                queryString = sb15.toString();break;
            case 16:
                queryString = sb16.toString();break;
            case 17:
                queryString = sb17.toString();break;
            case 18:
                queryString = sb18.toString();break;
            case 19:
                queryString = sb19.toString();break;
            case 20:
                queryString = sb20.toString();break;
            case 21:
                queryString = sb21.toString();break;
            case 22:
                queryString = sb22.toString();break;
            case 23:
                queryString = sb23.toString();break;
            case 24:
                queryString = sb24.toString();break;
            case 25:
                queryString = sb25.toString();break;
            default:
                break;
        }
        // DESCRIBE queries return a model
        if(queryType == 17 || queryType == 18 || queryType == 20 || queryType == 21){
            // The four numbers in the condition above must match the fields built with DESCRIBE. A
            // new DESCRIBE query whose number is not added there falls into the last branch, which
            // asks for a result set instead of a model.
            SPARQLResult result = query.execute(queryString);
            Model model = result.getModel();
            // A null model prints the text "null"; this branch calls getModel without first
            // checking the result itself for null.
            if(model == null){
                System.out.println("null");
            }
            else{
                // Model.write with a stream serializes the graph in Jena's default RDF/XML syntax
                // straight to standard output.
                model.write(System.out);
            }
        }
        // CONSTRUCT query returns a model
        else if(queryType == 25){
            // Handles the single CONSTRUCT query the same way as the DESCRIBE branch, reading a
            // model from the reply and printing "null" when there is none.
            SPARQLResult result = query.execute(queryString);
            Model model = result.getModel();
            if(model == null){
                System.out.println("null");
            }
            else{
                // Writes the model through Model.write's Writer overload, wrapping standard output
                // in a PrintWriter.
                model.write(new PrintWriter(System.out));
            }
        }
        else{
            // SELECT handling reports three separate outcomes so the printed word shows where the
            // reply chain ended: "SPARQLResult null" for no result object, "empty" when
            // isHasBeenSet is false, and "null" when there is no result set.
            SPARQLResult result = query.execute(queryString);
            if(result == null){
               System.out.println("SPARQLResult null");
            }
            else{
                if(!result.isHasBeenSet()){
                    System.out.println("empty");
                }
                else{
                    ResultSet rs = result.getResultSet();
                    if(rs == null){
                        System.out.println("null");
                    }
                    else{
                        // Rows are counted by draining the iterator without reading any values, so
                        // the time measured in main covers walking through every solution the
                        // reply holds.
                        int count = 0;
                        while(rs.hasNext()){
                            // nextSolution is what advances the cursor; hasNext alone does not
                            // move it, so removing this call would keep hasNext true and loop
                            // forever on a non-empty set.
                            rs.nextSolution();
                            count ++;
                        }
                        // print without a newline leaves the cursor on the same line, so main's
                        // following println completes it, as in " count=10 / time=35 ms ".
                        System.out.print(" count=" + count);
                    }
                }
            }
        }
    }

    /**
     * Benchmarks all 25 queries against a fixed local endpoint. For each number it calls run ten
     * times, prints each call's elapsed milliseconds and then their integer average. An exception
     * from any call ends main, and the remaining queries are not run.
     */
    public static void main(String[] argv) throws Exception{
        String ip = "localhost";
        int port = 9999;
        String serviceName = "defaultService";
        // Passed as the fetchCount argument of the SparqlQuery constructor; its effect is decided
        // inside that client.
        int fetchSize = 1000000;
        int runCountPerQuery = 10;

        // A single instance serves every run, so all 25 query texts are assembled once here.
        // Inside the timed window only toString, execution and reply handling take place.
        BSBMQueryTest test = new BSBMQueryTest(ip, port, serviceName, fetchSize);
        // The loop bounds 1 and 25 inclusive match the cases in run's switch one for one; adding a
        // query means raising this bound as well.
        for(int i=1; i<=25; i++){
            System.out.println("[Query "+i+"] ");
            long sum = 0;
            for(int j=0; j<runCountPerQuery; j++){
                // currentTimeMillis gives wall-clock time at millisecond resolution, so a very
                // fast call can report 0 ms.
                long start = System.currentTimeMillis();
                test.run(i);
                long end = System.currentTimeMillis();
                long time = end - start;
                sum += time;
                System.out.println(" / time=" + time + " ms ");
            }
            // Integer division truncates the average. For example, ten runs summing to 127 ms
            // print an average of 12 ms, not 12.7.
            System.out.println(" => avg: " + (sum / runCountPerQuery) + " ms");
        }
    }


}
