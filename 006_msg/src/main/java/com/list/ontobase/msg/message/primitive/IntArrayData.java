/*
 * Carries an int array over a SocketChannel as a count followed by that many ints, each written
 * and read through ChannelUtil in index order.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class IntArrayData extends AbsDataFrame{
  private int[] value;
  
  public IntArrayData(){
  
  }
  
  public IntArrayData(int[] data){
    this.value = data;
  }
  
  public int[] getValue(){
    return value;
  }
  
  /**
   * The length goes first so the reader knows how many ints follow.
   */
  public void serialize(SocketChannel channel) throws IOException{
    int size = this.value.length;
    ChannelUtil.writeInt(channel, size);
    for (int i = 0; i < size; i++) {
      ChannelUtil.writeInt(channel, this.value[i]);
    }    
  }

  /**
   * A negative count is rejected before anything else is read; the values are gathered in a list
   * and then copied into a new int array, so a count of zero gives an empty array, not null.
   */
  public void deserialize(SocketChannel channel) throws IOException {
    int size = ChannelUtil.readInt(channel);
    if (size < 0) {
      throw new IOException("invalid array size: " + size);
    }
    List<Integer> items = new ArrayList<Integer>();
    for (int i = 0; i < size; i++) {
      items.add(Integer.valueOf(ChannelUtil.readInt(channel)));
    }
    int[] data = new int[items.size()];
    for (int i = 0; i < data.length; i++) {
      data[i] = items.get(i).intValue();
    }
    this.value = data;
  }

  public AbsDataFrame getInstance() {
    return new IntArrayData();
  }
  
}
