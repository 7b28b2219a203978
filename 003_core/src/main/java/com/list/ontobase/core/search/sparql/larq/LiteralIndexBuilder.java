/*
 * Maintains a Lucene index of literal text for LARQ, using an IndexWriter the caller supplies.
 * index adds one document per node and text, removeIndex deletes documents by an exact key term,
 * and getIndex returns an IndexLARQ over a reader refreshed from the writer. The writer and a
 * lazily opened reader are shared state. flushWriter commits the writer before any reader is
 * opened or reopened, so the reader sees recent changes. closeWriter ends both; after that, index,
 * removeIndex and getIndex fail with ARQLuceneException because the writer is null.
 */
package com.list.ontobase.core.search.sparql.larq;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Node_Literal;
import com.hp.hpl.jena.query.larq.ARQLuceneException;
import com.hp.hpl.jena.query.larq.IndexBuilder;
import com.hp.hpl.jena.query.larq.IndexLARQ;
import com.hp.hpl.jena.query.larq.LARQ;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class LiteralIndexBuilder implements IndexBuilder
{
	/**
	 * Name of the field that holds the exact-match key built by key(); it is indexed but not
	 * stored.
	 */
	private static final String fKey = "key";

	/**
	 * Given by the constructor, but this builder commits and closes it.
	 */
	private IndexWriter indexWriter;
	/**
	 * Stays null until the first getIndexReader call, and is null again after closeWriter.
	 */
	private IndexReader indexReader;
	
	public LiteralIndexBuilder(IndexWriter existingWriter)
	{
		indexWriter = existingWriter;
	}

	/**
	 * Adds the document of a node and its text as LARQ stores it, with a key field naming both so
	 * that removeIndex deletes exactly this document.
	 */
	public void index(Node node, String indexStr)
	{
		try
		{
			Document doc = new Document();
			LARQ.store(doc, node);
			LARQ.index(doc, indexStr);
			// With Store.NO and NOT_ANALYZED the whole key is one searchable term that is not
			// returned with hits. Indexing the same node and text twice makes two documents with
			// the same key, and one removeIndex call deletes both.
			doc.add(new Field(fKey, key(node, indexStr), Field.Store.NO, Field.Index.NOT_ANALYZED));
			getIndexWriter().addDocument(doc);
		}
		catch (Exception ex) { throw new ARQLuceneException("index", ex) ; }
	}

	/**
	 * For a node whose toString is N and the text "red apple", the key is N, a newline, then "red
	 * apple". A different text for the same node gives a different key.
	 */
	private static String key(Node node, String indexStr)
	{
		return node.toString() + "\n" + indexStr;
	}

	/**
	 * Matches only documents whose key term equals the whole string exactly, because the field is
	 * not analyzed.
	 */
	private static Query unindex(Node node, String indexStr)
	{
		return new TermQuery(new Term(fKey, key(node, indexStr)));
	}

	/**
	 * Unlike the Node overload, this one does not flush. The deletion is committed by a later
	 * flushWriter, getIndex or closeWriter.
	 */
	public void removeIndex(Node_Literal node, String indexStr)
	{
		try
		{
			Query query = unindex(node, indexStr);
			getIndexWriter().deleteDocuments(query);
		}
		catch (Exception ex) { throw new ARQLuceneException("unindex", ex) ; }
	}

	public void removeIndex(Node node, String indexStr)
	{
		try {
			Query query = unindex(node, indexStr);
			getIndexWriter().deleteDocuments(query);
			flushWriter(); // Make visible now.
		} catch (Exception ex) { throw new ARQLuceneException("unindex", ex) ; } 
	}
			
	protected IndexWriter getIndexWriter()
	{
		return indexWriter;
	}
	
	/** Flushes the writer and opens or reopens the reader. */
	protected IndexReader getIndexReader()
	{
		try
		{

			flushWriter();
			if ( indexReader == null )
			{
				// The first call takes a reader straight from the writer.
				indexReader = indexWriter.getReader();
			}
			else 
			{
				// reopen returns the same instance when nothing changed. Only a distinct new
				// reader closes the old one, so an IndexLARQ from an earlier getIndex is left on a
				// closed reader once the index has changed.
				IndexReader newReader = indexReader.reopen();
				if ( newReader != indexReader )
					indexReader.close();
				indexReader = newReader;
			}
			return indexReader;
		} catch (Exception e)
		{
			throw new ARQLuceneException("getIndexReader", e );
		}
	}
	
	/** {@inheritDoc} */
	public IndexLARQ getIndex()
	{
		// Each call makes a new IndexLARQ over the freshly flushed and reopened reader.
		return new IndexLARQ(getIndexReader());
	}
	
	public void flushWriter()
	{
		try
		{
			// The null checks make flushWriter a no-op after closeWriter.
			if ( indexWriter != null )
				indexWriter.commit();
			if ( indexReader != null )
				indexReader.flush();
		} catch (IOException ex) { throw new ARQLuceneException("flushWriter", ex) ; }
	}

	/** Close down the writer and the reader, permanently.
	 * 
	 */
	
	public void closeWriter()
	{
		try
		{
			flushWriter();
			if ( indexWriter != null )
				indexWriter.close();
			if ( indexReader != null )
				indexReader.close();
		} catch (IOException ex) { throw new ARQLuceneException("closeIndex", ex) ; } 
		// These lines are reached only if flushing and closing succeed; an IOException leaves the
		// fields set.
		indexWriter = null;
		indexReader = null;
	}

	/** Close down the writer, permanently.
	 * 
	 */
	
	public void _closeWriter()
	{
		// Unlike closeWriter, there is no commit first and the reader is left open; only the
		// writer is closed and dropped.
		try
		{
			if ( indexWriter != null )
				indexWriter.close();
		} catch (IOException ex) { throw new ARQLuceneException("closeIndex", ex) ; } 
		indexWriter = null;
	}

}
