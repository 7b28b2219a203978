/*
 * Wraps an array of frames for transfer over a SocketChannel. serialize writes the element count,
 * then each element through its own writeChannel; deserialize reads the count back and rebuilds
 * each element with AbsDataFrame.readChannel, so both sides must keep the same element order.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class ArrayData extends AbsDataFrame {
  private AbsDataFrame[] value = null;

  public ArrayData() {
  
  }

  public ArrayData(AbsDataFrame[] data) {
    this.value = data;
  }

  public AbsDataFrame[] getValue() {
    return value;
  }

  /**
   * A negative count is rejected before any element is read, and a count of zero gives an empty
   * array rather than null.
   */
  public void deserialize(SocketChannel channel) throws IOException {
    int size = ChannelUtil.readInt(channel);
    if (size < 0) {
      throw new IOException("invalid array size: " + size);
    }
    List<AbsDataFrame> items = new ArrayList<AbsDataFrame>();
    for (int index = 0; index < size; index++) {
      items.add(AbsDataFrame.readChannel(channel));
    }
    this.value = items.toArray(new AbsDataFrame[items.size()]);
  }

  public AbsDataFrame getInstance() {
    return new ArrayData();
  }  

  public void serialize(SocketChannel channel) throws IOException {
    int size = this.value.length;
    ChannelUtil.writeInt(channel, size);
    for (int index = 0 ; index < size ; index++){
      value[index].writeChannel(channel);
    }
  }
}
