package com.list.ontobase.core.search.sparql.larq;

import com.list.ontobase.core.common.CoreException;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Owns one LiteralIndexBuilder for the index directory at name.
 */
public class TextSearchService
{
	private String name = null;

	private boolean create = false;

	private LiteralIndexBuilder indexBuilder = null;

	public TextSearchService(boolean create, String name) throws IOException
	{
		this.name = name;
		this.create = create;

		indexBuilder = createTextIndexBuilder(create, name);
	}

	private LiteralIndexBuilder createTextIndexBuilder(boolean create, String name) throws IOException
	{
		Directory dir = null;
		IndexWriter writer = null;

		dir = FSDirectory.open(new File(name));
		Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_24);
		// no existing index in the directory: create one
		if (!dir.fileExists("segments.gen"))
		{
			create = true;
		}
		// With create true, an existing index in the directory is replaced by an empty one.
		writer = new IndexWriter(dir, analyzer, create, IndexWriter.MaxFieldLength.UNLIMITED);
		return new LiteralIndexBuilder(writer);
	}

	public LiteralIndexBuilder getTextIndexBuilder()
	{
		// close the old index builder and create a new one
		if (indexBuilder != null)
		{
			indexBuilder.closeWriter();
		}

		try
		{
			// On IOException the old builder is already closed, so the failure is thrown instead
			// of returning it.
			indexBuilder = createTextIndexBuilder(create, name);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot open text index " + name, e);
		}
		// Only the first rebuild may honour create; later calls reopen the existing index.
		create = false;
		return indexBuilder;
	}

	public String[] getSubFileNames()
	{
		File file = new File(name);
		if (file.isDirectory())
		{
			return file.list();
		}
		else
		{
			return new String[] {};
		}
	}

	public void flush() throws CoreException
	{
		if (indexBuilder != null)
		{
			try
			{
				indexBuilder.flushWriter();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Cannot flush text index " + name, e);
			}
		}

	}

	public void clear() throws CoreException
	{
		// close leaves the builder non-null, so the rebuild below still runs.
		close();
		if (indexBuilder != null)
		{
			try
			{
				// Recreates with create true, wiping the index.
				indexBuilder = createTextIndexBuilder(true, name);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Cannot recreate text index " + name, e);
			}
		}
	}

	public void close() throws CoreException
	{
		if (indexBuilder != null)
		{
			try
			{
				indexBuilder.closeWriter();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
