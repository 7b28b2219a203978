/*
 * Carries one boolean over a SocketChannel, written and read as a single value through
 * ChannelUtil; an instance built with no argument holds false until deserialize fills it.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class BooleanData extends AbsDataFrame{
  private boolean value;
  public BooleanData(){
    
  }
  
  public BooleanData(boolean value){
    this.value = value;
  }
      
  public void serialize(SocketChannel channel) throws IOException{
    ChannelUtil.writeBoolean(channel, value);
  }
  
  public void deserialize(SocketChannel channel) throws IOException{
    this.value = ChannelUtil.readBoolean(channel);
  }

  /**
   * Returns a fresh frame whose value is set only by a later deserialize.
   */
  public AbsDataFrame getInstance() {
    return new BooleanData();
  }
  
  public boolean getValue(){
    return value;
  }
}
