/*
 * Receives a partial synchronization for one store directly from the channel and applies it. The
 * sender's stream carries the service name, store name and sync ID, then an optional redo log
 * block and an optional block of triples. The received triples are added through the store's
 * AddBuilder. Triples whose IDs appear in the redo log are removed through its DeleteBuilder. The
 * redo log is then appended, and the prefix mapping, index and repository are flushed. Finally the
 * pending sync record is removed from the database. The reply is a success boolean followed by a
 * finish packet, after which the channel is closed.
 */
package com.list.ontobase.framework.msg.net;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.build.maker.AddBuilder;
import com.list.ontobase.core.build.maker.DeleteBuilder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.StoreAsyncDBManager;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.query.TripleData;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SynchronizePartReceiveNetMsg extends NetMessage{
    
    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            @Override
            public void runnable() { 
                System.out.println("Part Synchronize 수신을 시작합니다. "+getChannel());       
           
                boolean success = false;
                try {
                    // Reads are strictly sequential on the channel, in the order string, string,
                    // int, then a flag and optional block twice. Changing this order would misread
                    // the rest of the stream.
                    String serviceName = ChannelUtil.readString(getChannel());
                    String storeName   = ChannelUtil.readString(getChannel());
                    int syncID = ChannelUtil.readInt(getChannel());
                    
                    // There are four checks: the service is configured, the service is running,
                    // the store is configured under it, and the store is running. Any failure
                    // jumps to the catch block, so the reply carries false.
                    if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName)) {
                        throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
                    }
                    
                    Service service = StoreServiceManager.getInstance().getServices(serviceName);
                    if(service==null) {
                        throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
                    }
                    
                    if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName)) {
                        throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
                    }                  
                    Store store = service.getStore(storeName);
                    if(store==null) {
                        throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
                    }
                    
                    PrefixMappingManager  prefix = store.getPrefixMapping();
                    RepositoryService rep = store.getRepository();
                    IndexService index = store.getIndex();
                    
                    Log logger = store.getLogInstance();
                    logger.info("▶----- Part Synchronize Start ("+serviceName+":"+storeName+")");
                    
                   
                                  
                    
                    long start = System.currentTimeMillis();
                    
                    logger.info("<Part Synchronize - receive change info");                                                      
                    // A true flag is followed by a byte length and that many bytes. A negative
                    // length is rejected before anything is read.
                    boolean existRedoLog = ChannelUtil.readBoolean(getChannel());  
                    RedoLog redolog = null;
                    if(existRedoLog){
                        redolog = new RedoLog();                
                        int dataSize = ChannelUtil.readInt(getChannel());                
                        if(dataSize<0) {
                            throw new IllegalBodyException("Invalid redo log size: "+dataSize);
                        }
                                                
                        byte[] b = readBytes(dataSize);                 
                        redolog.setByte(b, 0, b.length);                  
                    }

                    boolean existOntoTriple = ChannelUtil.readBoolean(getChannel());   
                    
                    Triple[] triple = null;
                    if(existOntoTriple){
                        // A count is followed by that many serialized TripleData records, each
                        // deserialized straight from the channel.
                        int length = ChannelUtil.readInt(getChannel());                   
                        if(length<0) {
                            throw new IllegalBodyException("Invalid triple count: "+length);
                        }
                        
                        List<Triple> received = new ArrayList<Triple>();  
                        
                        for(int idx=0;idx<length;idx++){                            
                            TripleData d = new TripleData();
                            d.deserialize(getChannel());
                            received.add(d.getValue());  
                        }
                        triple = received.toArray(new Triple[received.size()]);
                    }

                    logger.info("<Part Synchronize - add build>");  
                    int addCount = 0;
                    // The per-triple counter is overwritten by builder.getCount(), so the logged
                    // add figure is whatever the builder reports.
                    if(triple!=null && triple.length>0){
                        AddBuilder builder = store.getAddBuilder();
                        for(int i=0;i<triple.length;i++){                   
                            builder.add(triple[i]);
                            addCount++;
                        }     
                        addCount = builder.getCount();
                        builder.flush();
                    }
                  
                    logger.info("<Part Synchronize - delete build>");
                    // The deletion IDs come from the received redo log. Each one is resolved to
                    // its Triple through the repository before it is handed to the delete builder.
                    int[] deletedID = redolog.deletedID;
                    DeleteBuilder builder = store.getDeleteBuilder();
                    for(int i=0;i<deletedID.length;i++){
                        Triple t = rep.getTriple(deletedID[i]);
                        builder.add(t);
                    }
                    int delCount = builder.getCount();
                    builder.flush();    
                  
                    
                    logger.info("<Part Synchronize - add redolog>");
                    // The redo log is appended only after both the add build and the delete build
                    // have been flushed.
                    rep.getRedoLogService().add(redolog);
                    
                    logger.info("<Part Synchronize - flush>");
                    // The prefix mappings, index and repository are flushed in that order, after
                    // all changes are in place.
                    prefix.flush();
                    index.flush();
                    rep.flush();
                    
                    // Removes the pending sync row keyed by syncID. A SQL failure is only printed
                    // and does not clear the success flag. The connection is released in the
                    // finally block either way.
                    Connection conn = null;
            		try {
            			conn = ConnectionFactory.getConnection();
            			StoreAsyncDBManager.remove(conn, syncID);
            		} catch (SQLException e) {
            			e.printStackTrace();
            		} finally {
            			ConnectionFactory.release(conn);
            		}
                                     
                    int totalCount = rep.getFactTripleCount();
                    
                    long end = System.currentTimeMillis();
                    
                    // Elapsed time is reported in seconds. For example, start and end 2500 ms
                    // apart print 2.5.
                    logger.info("▶----- Part Synchronize Finish ("+serviceName+":"+storeName+") : "+((float)(end-start)/1000.0)+" seconds ("+addCount+" added / "+delCount+" deleted => total "+totalCount+")");  
                    
                    // The flag is reached only if every step above completed without throwing.
                    success = true;
                    
                } catch(Exception e) {
                    e.printStackTrace();
                    FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
                } finally {
                    // A reply is always attempted: the boolean, then the finish packet. Write
                    // errors are printed, and the channel is closed regardless.
                    try{                        
                        ChannelUtil.writeBoolean(getChannel(), success);
                        getChannel().write(ByteBuffer.wrap(MakePacket.SENDING_PART_HEADER_FINISH_PACKET));
                    } catch(IOException e){
                        e.printStackTrace();
                    }   
                    closeChannel();
                }
            }

            // Reads size bytes in chunks of at most 8192, so a size of 20000 is read as 8192, 8192
            // and 3616. The initial buffer capacity is capped at 8192, so a large declared size
            // does not preallocate a large buffer. A size of 0 returns an empty array.
            private byte[] readBytes(int size) throws Exception {
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
                int remaining = size;
                while(remaining>0) {
                    int n = Math.min(remaining, 8192);
                    out.write(ChannelUtil.toByteArray(ChannelUtil.read(getChannel(), n)));
                    remaining -= n;
                }
                return out.toByteArray();
            }
        };
    }

    @Override
    public AbsDataFrame getInstance() {
        // Returns a new, empty instance of this message type.
        return new SynchronizePartReceiveNetMsg();
    }

}
