/*
 * Carries one String over a SocketChannel as a flag, either 1 followed by the string or 0 alone;
 * deserialize reads the flag to decide whether a string follows.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class StringData extends AbsDataFrame {
  private String value = null;

  public StringData() {
  }

  public StringData(String v) {
    this.value = v;
  }

  public void deserialize(SocketChannel channel) throws IOException {
    int type = ChannelUtil.readInt(channel);
    if (type == 0) {
      value = null;
    } else {
      value = ChannelUtil.readString(channel);
    }

  }

  public AbsDataFrame getInstance() {
    return new StringData();
  }

  /**
   * Both null and the empty string are sent as flag 0, so "" is read back as null.
   */
  public void serialize(SocketChannel channel) throws IOException {
    if (value == null || value.length() == 0) {
      ChannelUtil.writeInt(channel, 0);
    } else {
      ChannelUtil.writeInt(channel, 1);
      ChannelUtil.writeString(channel, this.value);
    }
  }

  public String getValue(){
    return value;
  }
  
  /**
   * Gives the class name, a newline and then "[value] : " with the value, e.g. "[value] : abc" for
   * "abc".
   */
  public String toString(){
    return new StringBuilder().append(this.getClass().getName()).append(
        "\n").append("[value] : ").append(value).toString();
  }
}
