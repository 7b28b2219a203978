/*
 * Sends one file over a socket and writes it back to disk on the receiving side. serialize writes
 * the file name, then its length as a long, then the raw bytes in chunks mapped read-only from the
 * file. deserialize reads the name (keeping only its last path part) and the length, and keeps the
 * channel. getInputStream must come after that: it reads exactly that many bytes into dir/filename
 * and returns a stream opened on the written file. Both sides clear the channel afterwards, so
 * each instance carries one transfer.
 */
package com.list.ontobase.msg.message.query;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

/**
 * 파일 데이타 전송
 * 
 *
 */
public class FileStreamData extends AbsDataFrame {
	/**
	 * Caps each mapped or buffered chunk; with filesize = 2 * MAX_BUF_SIZE + 5 the loops run three
	 * rounds of MAX_BUF_SIZE, MAX_BUF_SIZE and 5 bytes.
	 */
	private final int MAX_BUF_SIZE 	= 29360128;
	private File file				= null;
	private long filesize			= 0;
	private String filename			= null;
	
	private SocketChannel channel 	= null;
	
	public FileStreamData() {}
	public FileStreamData(File file) throws IOException {
		this.file = file;
	}
	
	@Override
	public void serialize(SocketChannel channel) throws IOException {
		ChannelUtil.writeString(channel, this.file.getName());
		
		FileChannel inChannel = null;
		FileInputStream fis = null;
		
		try {		
			fis = new FileInputStream(file);
			inChannel = fis.getChannel();
			filesize = inChannel.size();
			int write = 0;
			long remain = 0;
			long max = 0;
			
			long pos = 0;
			
			// The length goes out before any data so the receiver knows how many bytes to read,
			// since no end marker follows.
			ChannelUtil.writeLong(channel, filesize);
			
			while(pos < filesize) {
				remain = filesize - pos;
				max = (remain > MAX_BUF_SIZE ? MAX_BUF_SIZE : remain);
				
				// Each round maps from pos, which advances only by bytes actually written, so the
				// next map starts where the socket left off.
				ByteBuffer bb = inChannel.map(
						FileChannel.MapMode.READ_ONLY,
						pos,
						max);
				
				// draining
				while(bb.hasRemaining()) {
					// A socket write may take fewer bytes than remain, so the buffer is drained in
					// a loop; a negative count raises IOException.
					write = (int)channel.write(bb);
					if(write >=0) {						
						pos+=write;
					} else {
						throw new IOException("끊김");
					}
				}
			}
			
		} finally {
			// Closes the file and drops file and channel, so this instance is not meant to be
			// serialized again.
			if(fis != null) fis.close();
			if(inChannel != null) inChannel.close();
			file = null;
			channel = null;
		}
	}
	
	@Override
	public void deserialize(SocketChannel channel) throws IOException {
		String name = ChannelUtil.readString(channel);
		// 경로 구성요소를 제거하고 파일명만 사용한다.
		filename = (name == null ? null : new File(name).getName());
		// Read in the same order serialize writes: name first, then length.
		filesize = ChannelUtil.readLong(channel);
		this.channel = channel;
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamData();
	}

	public InputStream getInputStream(String dir) throws IOException {
		FileOutputStream output			= null;
		FileChannel inChannel 			= null;
		int read						= 0;
		
		try {
			output = new FileOutputStream(new File(dir + File.separator + filename));
			inChannel = output.getChannel();
			
			long remain 		= 0;
			long max 			= 0;
			ByteBuffer bb 		= null;
			long pos			= 0;
			
			while(pos < filesize) {
				remain = filesize - pos;
				max = (remain > MAX_BUF_SIZE ? MAX_BUF_SIZE : remain);
				
				// The first chunk is the largest, so one buffer allocated at its size serves every
				// round; later rounds only lower the limit, e.g. 10 for a final 10-byte chunk.
				if(bb == null) {
					bb = ByteBuffer.allocate((int)max);
				} else {
					bb.limit((int)max);
				}
				
				while(bb.hasRemaining()) {
					// Reads until the buffer's limit is reached; -1 means the peer closed before
					// all filesize bytes arrived.
					read = (int)channel.read(bb);
					if(read >=0) {
					} else {
						throw new IOException("끊김");
					}
				}
				bb.flip();
				
				while(bb.hasRemaining()) {
					// pos counts bytes written to the file, so the outer loop ends once exactly
					// filesize bytes are on disk.
					pos+=inChannel.write(bb);
				}
				bb.clear();
			}
		} finally {
			if(inChannel != null) inChannel.close();
			if(output != null) output.close();
		}
		channel = null;
		
		return new FileInputStream(dir+File.separator+filename);
	}
	
	public String getFileName(){
		return filename;
	}
}
