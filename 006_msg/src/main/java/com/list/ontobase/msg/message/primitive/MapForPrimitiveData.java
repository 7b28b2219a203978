/*
 * Carries a map of String keys to String values over a SocketChannel. serialize writes the entry
 * count, then for each entry a flag (0 or 1) and, when 1, the trimmed key, then a second flag and
 * the trimmed value; deserialize reads the same layout into a new HashMap. Keys and values are
 * cast to String while writing, so entries of other types fail there.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapForPrimitiveData extends AbsDataFrame {
  private Map mapValue = null;
  
  public MapForPrimitiveData(){
    
  }
  
  public MapForPrimitiveData(Map data) throws OntoException{
    if(checkType()){
      throw new OntoException("지원하지 않는 데이터 타입을 사용하였습니다.");
    }
    this.mapValue=data;
  }
  
  /**
   * Example: the entry (" a ", null) is written as 1, "a", 0 and read back as "a" mapped to ""; a
   * key that trims to nothing is written with flag 0, and that entry is dropped on reading.
   */
  public void serialize(SocketChannel channel) throws IOException{
    ChannelUtil.writeInt(channel, this.mapValue.size());
    if(this.mapValue.size() > 0){
      String value = null;
      Iterator ki = this.mapValue.keySet().iterator();
      while(ki.hasNext()){
        String rawKey = (String)ki.next();
        String key = rawKey.trim();
        if(key == null || key.length() == 0 ){
          ChannelUtil.writeInt(channel, 0);
        }else{
          ChannelUtil.writeInt(channel, 1);
          ChannelUtil.writeString(channel, key);
        }
        // The value is looked up with the untrimmed key, since that is the key the map holds.
        value = (String)mapValue.get(rawKey);
        
        if (value == null || value.length() == 0) {
          ChannelUtil.writeInt(channel, 0);
        } else {
          value = value.trim();
          ChannelUtil.writeInt(channel, 1);
          ChannelUtil.writeString(channel, value);
        }        
      }
    }
  }
  
  public void deserialize(SocketChannel channel) throws IOException{
    int size = ChannelUtil.readInt(channel);
    this.mapValue = new HashMap();
    if(size > 0){
      int type = 0;
      String key = null;
      String value = null;
      for(int idx=0; idx < size; idx++){
        type = ChannelUtil.readInt(channel);
        if(type == 0){
          key = null;
        }else{
          key = ChannelUtil.readString(channel);
        }
        
        type = ChannelUtil.readInt(channel);
        if(type == 0){
          value  = "";
        }else{
          value = ChannelUtil.readString(channel);
        }
        // An entry whose key came with flag 0 is still read in full but not stored, so the stream
        // stays aligned while the entry is skipped.
        if(key!=null)
          this.mapValue.put(key, value);        
      }
    }
  }

  public AbsDataFrame getInstance() {
    return new MapForPrimitiveData();
  }

  public Map getValue() {
    return mapValue;
  }
  
  /**
   * Returns true when the map is empty, or when at least one key and at least one value are
   * Strings; a null map gives false.
   */
  private boolean checkType(){
    boolean result = false;
    if(mapValue!=null){
      if(mapValue.size()==0){
        result = true;
      }else{
        Object obj = null;
        Iterator ki = mapValue.keySet().iterator();
        while(ki.hasNext()){
          obj = ki.next();
          if(obj instanceof String){
            result = true;
            break;
          }
        }
        if(result){
          result = false;
          Iterator vi = mapValue.values().iterator();
          while(vi.hasNext()){
            obj = vi.next();
            if(obj instanceof String){
              result = true;
              break;
            }
          }
        }
      }      
    }
    return result;
  }

}
