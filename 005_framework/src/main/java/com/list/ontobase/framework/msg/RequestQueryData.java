/*
 * Wire form of a query aimed at one or more stores: parallel arrays pair each store name with an
 * ID, plus one query string. serialize writes flag 1, the count, then an id and a name per store,
 * and last the query, or it writes flag 0 alone when the names or the query are null. deserialize
 * reads the same layout back and leaves the fields untouched for any other flag.
 */
package com.list.ontobase.framework.msg;

import com.list.ontobase.framework.util.IDMaker;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class RequestQueryData extends AbsDataFrame implements Serializable {
	private static final long serialVersionUID = -7833798282018789561L;

	private long[] id;
	private String[] storeName;
	private String query;

	public RequestQueryData() {
	}

	public RequestQueryData(String[] _storeName, String query) {
		this.storeName = _storeName;
		// Each store gets its own fresh ID from IDMaker, so id.length equals storeName.length; a
		// null name array throws here.
		this.id = new long[this.storeName.length];

		for (int index = 0; index < this.storeName.length; index++)
			this.id[index] = IDMaker.newID();

		this.query = query;
	}

	public long[] getID() {
		return id;
	}

	public String[] getStoreName() {
		return storeName;
	}

	public String getQuery() {
		return query;
	}

	public void deserialize(SocketChannel channel) throws IOException {
		int type = ChannelUtil.readInt(channel);

		switch (type) {
		case 1:
			int size = ChannelUtil.readInt(channel);

			// A negative count is rejected. A count of zero yields empty arrays, and the query
			// string is still read.
			if (size < 0)
				throw new IOException("Invalid store count: " + size);

			List<Long> readIds = new ArrayList<Long>();
			List<String> readNames = new ArrayList<String>();

			for (int index = 0; index < size; index++) {
				readIds.add(ChannelUtil.readLong(channel));
				readNames.add(ChannelUtil.readString(channel));
			}

			this.storeName = readNames.toArray(new String[readNames.size()]);
			this.id = new long[readIds.size()];

			for (int index = 0; index < this.id.length; index++)
				this.id[index] = readIds.get(index);

			this.query = ChannelUtil.readString(channel);
		}
	}

	@Override
	public AbsDataFrame getInstance() {
		return new RequestQueryData();
	}

	public void serialize(SocketChannel channel) throws IOException {
		if ((this.storeName != null) && (this.query != null)) {
			ChannelUtil.writeInt(channel, 1);

			// This length is also used to index id, which relies on the two arrays having equal
			// length.
			int size = this.storeName.length;
			ChannelUtil.writeInt(channel, size);

			for (int index = 0; index < size; index++) {
				ChannelUtil.writeLong(channel, this.id[index]);
				ChannelUtil.writeString(channel, this.storeName[index]);
			}

			ChannelUtil.writeString(channel, this.query);
		} else {
			ChannelUtil.writeInt(channel, 0);
		}
	}
}
