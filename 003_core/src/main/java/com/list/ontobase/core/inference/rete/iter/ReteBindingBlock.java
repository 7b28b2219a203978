/*
 * Packs bindings into a fixed-size byte block as rows of 4-byte IDs. A 6-byte header holds a short
 * row count at offset 0 and an int link at offset 2. Each row holds one ID per variable, followed
 * by its join IDs. The row count and link live in fields and are written into the bytes only by
 * getData; the byte-array constructor and setData read them back.
 */
package com.list.ontobase.core.inference.rete.iter;

import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.inference.rete.bind.ReteBindingMap;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.List;

public class ReteBindingBlock implements Block{

	private final int headerLength = 6;
	
	private int id;
	private byte[] data;
	private int entryLength;
	private int entryTidLength;
	private int count;
	private int link;
	
	public ReteBindingBlock(int id, int blockLength, int entryLength, int entryTidLength)
	{
		this.id = id;
		data = new byte[blockLength];
		this.entryLength = entryLength;
		this.entryTidLength = entryTidLength;
		link = -1;
		count = 0;
	}
	
	/**
	 * The third argument is stored as the entry length, the byte size of the variable part of one
	 * row.
	 */
	public ReteBindingBlock(int id, byte[] data, int dataLength, int entryTidLength)
	{
		this.id = id;
		this.data = data;
		this.entryLength = dataLength;
		this.entryTidLength = entryTidLength;
		readHeader();
	}
	
	private void readHeader()
	{
		count = ByteArrayUtil.readShort(data, 0);
		link = ByteArrayUtil.readInt(data, 2);
	}
	
	private void writeHeader()
	{
		ByteArrayUtil.writeShort(data, 0, count);
		ByteArrayUtil.writeInt(data, 2, link);
	}
	
	public boolean getChanged() {
		return false;
	}

	public ByteVector getData() throws CoreException {
		writeHeader();
		return new ByteVector(data, 0, data.length);
	}

	public int getID() {
		return id;
	}

	public void setChanged(boolean changed) {
		
	}

	public void setData(byte[] data) throws CoreException {
		this.data = data;
		readHeader();
	}

	public void setID(int id) {
		this.id = id;
	}

	public int size() {
		return count;
	}
	
	public int getLink() { return link; }

	public void setLink(int link) { this.link = link; }
	
	public boolean add(List<Var> vars, ReteBinding e)
	{
		// Row n starts after the header at n times the row size. For example, with 2 variables and
		// 2 join IDs each part is 8 bytes, row 3 starts at 6 + 3*16 = 54, and a 1024-byte block
		// holds 63 rows.
		int pos = headerLength + count * (entryLength + entryTidLength);
		if (data.length - pos < entryLength + entryTidLength)
			return false;
		for (Var v: vars)
		{
			int id = e.getID(v);
			ByteArrayUtil.writeInt(data, pos, id);
			pos += 4;
		}
		
		List<Integer> tids = e.getJoinInformation();
		for (int tid: tids)
		{
			ByteArrayUtil.writeInt(data, pos, tid);
			pos += 4;
		}
		
		count++;
		return true;
	}

	public ReteBinding get(List<Var> vars, int number)
	{
		int pos = headerLength + number * (entryLength + entryTidLength);
		ReteBinding b = new ReteBindingMap();
		for (Var v: vars)
		{
			int id = ByteArrayUtil.readInt(data, pos);
			b.addID(v, id);
			pos += 4;
		}
		
		// Each join ID takes 4 bytes, so entryTidLength / 4 of them are read after the variable
		// IDs.
		if (entryTidLength > 0)
		{
			int count = entryTidLength / 4;
			for (int i = 0; i < count; i++)
			{
				int tid = ByteArrayUtil.readInt(data, pos);
				b.addJoinInformation(tid);
				pos += 4;
			}
			return b;
		}
		else
			return b;
	}
}
