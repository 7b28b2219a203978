/*
 * Maps an export format name to an RDFExport: only "N-TRIPLE", in any letter case, is recognised
 * and yields an NTripleExporter for the given path and file name, while every other name raises
 * OntoException.
 */
package com.list.ontobase.client.util.writer;

import com.list.ontobase.client.mgr.RDFExport;
import com.list.ontobase.msg.common.OntoException;

public class RDFExportFactory {
	
	public static RDFExport createRDFExport(String outputPath, String outputFileName, String type) throws OntoException
	{
		if (type.equalsIgnoreCase("N-TRIPLE") ) {

			return new NTripleExporter(outputPath, outputFileName);

		} else {

			throw new OntoException(type + " is not support..");
		}

		
	}

}
