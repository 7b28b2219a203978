/*
 * Compresses a trimmed string into a 4-byte size header followed by Deflate output, and reverses
 * that format. compress shares one static best-compression Deflater, so it is synchronized and
 * resets the deflater before each use. deCompress creates its own Inflater on every call.
 */
package com.list.ontobase.msg.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflaterUtil {
    static Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    
    public static synchronized byte[] compress(String value) {
    	
        byte[] valueBytes;
        value = value.trim();
        valueBytes = ByteArrayUtil.stringToByte(value);  
   
        // The header stores this buffer size, not the input length. A 3-byte input gives 15, so
        // deCompress allocates 15 bytes and hands the whole array, unfilled tail included, to
        // readString before trimming. Only one deflate call is made, into this buffer.
        int originSize = valueBytes.length * 5;
        deflater.reset();
        deflater.setInput(valueBytes);
        deflater.finish();
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream(originSize);
        byte[] buffer=new byte[originSize];
        byte[] result = null;
        try {
            bos.write(ByteArrayUtil.intToByte(originSize));
            int compressedSize = deflater.deflate(buffer);
            bos.write(buffer, 0, compressedSize);
            result = bos.toByteArray();
        } catch(Exception ioe) {
        	ioe.printStackTrace();
        } finally {
        	try {
        		bos.close();
        		bos = null;
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return result;
    }

    public static String deCompress(byte[] data) {
        // Input shorter than the 4-byte header makes arraycopy throw.
        byte[] ds = new byte[Integer.SIZE/Byte.SIZE];
        System.arraycopy(data, 0, ds, 0, ds.length);
        int dataSize = ByteArrayUtil.readInt(ds, 0);
        
        byte[] compressData = new byte[data.length - (Integer.SIZE/Byte.SIZE)];
        System.arraycopy(data, (Integer.SIZE/Byte.SIZE), compressData, 0, compressData.length);
        byte[] result = new byte[dataSize];
        Inflater decompresser = new Inflater();
        decompresser.setInput(compressData, 0, compressData.length);
        try {
            decompresser.finished();
            dataSize = decompresser.inflate(result);
            decompresser.end();
        } catch (DataFormatException e) {
            
            e.printStackTrace();
        }
        
        String re = ByteArrayUtil.readString(result,0,result.length).trim();
        
        return re;
    }
}
