/*
 * Carries a ServerStatus over a SocketChannel as nested blocks: a presence flag, then the main
 * service array and then the clone service array. Each service array is a flag and a count, then
 * for each service its name, server name, status as a string, description, store name list,
 * default store and a store info array, which is again a flag, a count and the per-store fields.
 * Each DESerialize method reads exactly what its serialize counterpart writes, in the same order,
 * so a field added on one side must be added on the other.
 */
package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.setting.ServerStatus;
import com.list.ontobase.msg.setting.ServiceInfo;
import com.list.ontobase.msg.setting.StoreInfo;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class ServerStatusData extends AbsDataFrame {
  private ServerStatus value = null;

  public ServerStatusData() {
  }

  public ServerStatusData(ServerStatus status) {
    this.value = status;
  }

  /**
   * With flag 0 nothing more is read and value keeps what it held, which is null for a fresh
   * instance from getInstance.
   */
  public void deserialize(SocketChannel channel) throws IOException {
    int type = ChannelUtil.readInt(channel);
    if (type == 1) {
      value = new ServerStatus();
      value.setMainService(serviceInfoDESerialize(channel));
      value.setCloneService(serviceInfoDESerialize(channel));
    }
  }

  public ServerStatus getValue() {
    return value;
  }

  public AbsDataFrame getInstance() {
    return new ServerStatusData();
  }

  public void serialize(SocketChannel channel) throws IOException {
    if (value == null) {
      ChannelUtil.writeInt(channel, 0);
    } else {
      ChannelUtil.writeInt(channel, 1);
      serviceInfoSerialize(channel, value.getMainService());
      serviceInfoSerialize(channel, value.getCloneService());
    }
  }

  /**
   * A null array is sent as flag 0 alone and an empty one as flag 1 with count 0, so the reader
   * can tell the two apart.
   */
  private void serviceInfoSerialize(SocketChannel socketChannel,
      ServiceInfo[] serviceInfo) throws IOException {
    if (serviceInfo != null) {
      ChannelUtil.writeInt(socketChannel, 1);

      ChannelUtil.writeInt(socketChannel, serviceInfo.length);
      for (int idx = 0; idx < serviceInfo.length; idx++) {

        ChannelUtil.writeString(socketChannel, serviceInfo[idx].getName());
        ChannelUtil.writeString(socketChannel, serviceInfo[idx].getServerName());
        // The status goes out as a one-character string; the reader keeps only its first
        // character.
        ChannelUtil.writeString(socketChannel, String.valueOf(serviceInfo[idx]
            .getStatus()));
        ChannelUtil.writeString(socketChannel, serviceInfo[idx].getDesc());

        String[] list = serviceInfo[idx].getStoreListArray();
        ChannelUtil.writeInt(socketChannel, list.length);
        for (int i = 0; i < list.length; i++) {
          ChannelUtil.writeString(socketChannel, list[i]);
        }

        ChannelUtil.writeString(socketChannel, serviceInfo[idx]
            .getDefaultStore());
        storeInfoSerialize(socketChannel, serviceInfo[idx].getStoreInfo());
      }

    } else {
      ChannelUtil.writeInt(socketChannel, 0);
    }
  }

  private ServiceInfo[] serviceInfoDESerialize(SocketChannel channel)
      throws IOException {
    int type = ChannelUtil.readInt(channel);

    ServiceInfo[] serviceInfo = null;
    if (type == 1) {
      int serviceInfoSize = readSize(channel);
      List<ServiceInfo> services = new ArrayList<ServiceInfo>();
      for (int idx = 0; idx < serviceInfoSize; idx++) {
        String serviceName = ChannelUtil.readString(channel);
        String serverName = ChannelUtil.readString(channel);
        String status = ChannelUtil.readString(channel);
        String desc = ChannelUtil.readString(channel);
        int storeListSize = readSize(channel);
        List<String> stores = new ArrayList<String>();
        for (int k = 0; k < storeListSize; k++) {
          stores.add(ChannelUtil.readString(channel));
        }
        String[] storeList = stores.toArray(new String[stores.size()]);
        String defaultStore = ChannelUtil.readString(channel);

        // The constructor takes name, description, default store and store list, an order unlike
        // the wire order, which is why the fields are first read into locals.
        ServiceInfo info = new ServiceInfo(serviceName, desc, defaultStore,
            storeList);
        info.setServerName(serverName);
        // A null status string falls back to '5'; otherwise the first character is taken, matching
        // how serviceInfoSerialize wrote it.
        info.setStatus(status == null ? '5' : status.charAt(0));
        info.setStoreInfo(storeInfoDESerialize(channel));
        services.add(info);
      }
      serviceInfo = services.toArray(new ServiceInfo[services.size()]);
    }
    return serviceInfo;
  }

  private void storeInfoSerialize(SocketChannel socketChannel,
      StoreInfo[] storeInfo) throws IOException {
    if (storeInfo != null) {
      ChannelUtil.writeInt(socketChannel, 1);
      ChannelUtil.writeInt(socketChannel, storeInfo.length);
      for (int idx = 0; idx < storeInfo.length; idx++) {
        ChannelUtil.writeString(socketChannel, storeInfo[idx].getStoreName());
        ChannelUtil.writeString(socketChannel, storeInfo[idx].getDesc());
        ChannelUtil.writeBoolean(socketChannel, storeInfo[idx]
            .isDefaultStoreFlag());
        ChannelUtil.writeBoolean(socketChannel, storeInfo[idx]
            .isSynchronize());
        ChannelUtil.writeString(socketChannel, String.valueOf(storeInfo[idx]
            .getStatus()));
      }
    } else {
      ChannelUtil.writeInt(socketChannel, 0);
    }
  }

  private StoreInfo[] storeInfoDESerialize(SocketChannel channel)
      throws IOException {
    int type = ChannelUtil.readInt(channel);
    if (type == 1) {
      int infoSize = readSize(channel);
      List<StoreInfo> stores = new ArrayList<StoreInfo>();
      for (int idx = 0; idx < infoSize; idx++) {
        // Java evaluates arguments left to right, so store name, description and default flag are
        // read in the same order storeInfoSerialize wrote them.
        StoreInfo info = new StoreInfo(ChannelUtil.readString(channel),
            ChannelUtil.readString(channel), ChannelUtil.readBoolean(channel));
        boolean sych = ChannelUtil.readBoolean(channel);
        String status =  ChannelUtil.readString(channel);
        info.setSynchronize(sych);
        info.setStatus(status==null?'5':status.charAt(0));
        stores.add(info);
      }
      return stores.toArray(new StoreInfo[stores.size()]);
    }
    // Flag 0 gives null, mirroring a null array on the writing side.
    return null;
  }

  /**
   * Shared count reader that rejects a negative count with an IOException instead of treating it
   * as empty.
   */
  private static int readSize(SocketChannel channel) throws IOException {
    int size = ChannelUtil.readInt(channel);
    if (size < 0) {
      throw new IOException("invalid array size: " + size);
    }
    return size;
  }
}
