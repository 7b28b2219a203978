/*
 * Carries a set of Strings over a SocketChannel as an element count followed by each element
 * written with ChannelUtil.writeString; deserialize reads the same layout into a new HashSet.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetData extends AbsDataFrame {
  private Set setValue = null;

  public SetData() {
  }

  public SetData(Set data) throws OntoException {
    if (checkType()) {
      throw new OntoException("지원하지 않는 데이터 타입을 사용하였습니다.");
    }
    this.setValue = data;
  }

  public void serialize(SocketChannel channel) throws IOException {
    // A null set is replaced by an empty HashSet before writing, so it goes out as count 0 and
    // getValue returns that empty set afterwards.
    if (this.setValue == null) {
      setValue = new HashSet();
    }

    ChannelUtil.writeInt(channel, this.setValue.size());
    if (this.setValue.size() > 0) {
      Iterator ki = this.setValue.iterator();
      while (ki.hasNext()) {
        // Each element is cast to String, so a set holding another type fails here; unlike
        // StringData, no presence flag comes before the string.
        String value = (String) ki.next();
        ChannelUtil.writeString(channel, value);
      }
    }
  }

  public void deserialize(SocketChannel channel) throws IOException {
    int setSize = ChannelUtil.readInt(channel);

    this.setValue = new HashSet();
    if (setSize > 0) {      
      String key = null;      
      // Repeated strings on the wire collapse into one element, so the set can end up smaller than
      // the count read.
      for (int idx = 0; idx < setSize; idx++) {
        key = ChannelUtil.readString(channel);
        this.setValue.add(key);
      }
    }
  }

  public Set getValue() {
    return setValue;
  }

  @Override
  public AbsDataFrame getInstance() {
    return new SetData();
  }

  /**
   * Returns true when the set is empty or holds at least one String; a null set gives false.
   */
  private boolean checkType() {
    boolean result = false;
    if (this.setValue != null) {
      if (this.setValue.size() == 0) {
        result = true;
      } else {
        Object obj = null;
        Iterator ki = this.setValue.iterator();
        while (ki.hasNext()) {
          obj = ki.next();
          if (obj instanceof String) {
            result = true;
            break;
          }
        }
      }
    }
    return result;
  }

}
