/*
 * Carries one int over a SocketChannel through ChannelUtil; serialize and deserialize mirror each
 * other, and an instance built with no argument holds 0 until deserialize sets it.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class IntData extends AbsDataFrame{
  private int value;
  public IntData(){
    
  }
  
  public IntData(int data){
    this.value = data;
  }
  
  public void deserialize(SocketChannel channel) throws IOException{
    this.value = ChannelUtil.readInt(channel);
  }

  /**
   * Fresh instance, filled only by a later deserialize.
   */
  public AbsDataFrame getInstance() {
    return new IntData();
  }

  public int getValue() {
    return value;
  }

  public void serialize(SocketChannel channel) throws IOException{
    ChannelUtil.writeInt(channel, value);
  }

}
