/*
 * Stores custom datatype records in "<name>.dtype" through a DivisibleRandomAccessFile. The file
 * starts with a 12-byte header holding an int record count at offset 0 and a long end offset at
 * offset 4. Each record after it is a 4-byte length, one type byte, and the URI. add only appends
 * and updates count and last in memory, and the header is written only on create, clear and flush.
 * Records added without a later flush are therefore not counted when the file is reopened.
 */
package com.list.ontobase.core.build;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.IOException;

public class DatatypeManagerFile {
    
    /**
     * 4 bytes for the int count plus 8 bytes for the long end offset.
     */
    private final int headerLength = 12;

    private DivisibleRandomAccessFile draf;
    
    private int count;
    private long last;
    
    public DatatypeManagerFile(boolean create, String name, int divSize)throws CoreException
    {
        try {
            String fName = name + ".dtype";
            this.draf = new DivisibleRandomAccessFile(create, fName, "rw", divSize);
        } catch (IOException e) {
            throw new CoreException(e);
        }
        
        this.count = 0;
        
        // A new file gets an empty header whose end offset points just past the header. An
        // existing file takes count and last from its stored header.
        if(create){
            this.last = headerLength;
            writeHeader();
        }
        else {
            readHeader();
        }
    }
    
    private void readHeader() throws CoreException
    {
        try{
            byte[] header = new byte[this.headerLength];
            this.draf.seek(0);
            this.draf.read(header);
            
            this.count = ByteArrayUtil.readInt(header, 0);
            this.last = ByteArrayUtil.readLong(header, 4);
            
            return;
        }
        catch(Exception e)
        {
            throw new CoreException(e);
        }
    }
    
    private void writeHeader() throws CoreException
    {
        try{
            byte[] header = new byte[this.headerLength];
            ByteArrayUtil.writeInt(header, 0, this.count);
            ByteArrayUtil.writeLong(header, 4, this.last);
            
            this.draf.seek(0);
            this.draf.write(header, 0, header.length);
            
            return;
        }
        catch(Exception e)
        {
            throw new CoreException(e);
        }
    }
    
    /**
     * Reads count records in sequence, starting right after the header. Each length prefix tells
     * how far to step: a record with len 21 advances pos by 25.
     */
    public void load(DatatypeManager dm) throws CoreException
    {
        try{
            
            long pos = headerLength;
            
            byte[] lenData = null;
            byte[] data = null;
            
            int i;
            for(i=0; i < count; i++)
            {
                draf.seek(pos);

                lenData = new byte[4];
                this.draf.read(lenData);
                int len = ByteArrayUtil.readInt(lenData, 0);
                
                data = new byte[len];
                draf.read(data);
                
                // The first payload byte is the type code and the rest is the URI, which is the
                // layout add writes.
                byte type = data[0];
                String uri = ByteArrayUtil.readString(data, 1, data.length-1);
                dm.loadBuiltIn(uri, type);
                
                pos += 4 + len;
            }
        }
        catch(IOException e)
        {
            throw new CoreException(e);
        }
    }
    
    public void add(String uri, byte type)throws CoreException
    {
        try{
            // Reserves two bytes per URI char plus one type byte, so a 10-char URI gives len 21
            // and a 25-byte record including the length prefix.
            int len = uri.length()*2 + 1;
            byte[] data = new byte[4 + len];
            ByteArrayUtil.writeInt(data, 0, len);
            data[4] = type;
            ByteArrayUtil.writeString(data, 5, uri);
            
            this.draf.seek(last);
            draf.write(data);
            // These counters reach the disk only when writeHeader runs from flush or clear.
            count++;
            last += data.length; 
        }
        catch(IOException e)
        {
            throw new CoreException(e);
        }
    }
    
    /**
     * Truncates through draf.clear and immediately rewrites an empty header, so the file stays
     * readable with count 0.
     */
    public void clear() throws CoreException {
        try {
            this.draf.clear();
            this.count = 0;
            this.last = headerLength;
            writeHeader();
        } catch (IOException e) {
            throw new CoreException(e);
        }
    }
    
    public void flush() throws CoreException
    {
        writeHeader();
    }
    
    public void close() throws CoreException
    {
        try{
            this.draf.close();
        }
        catch(IOException e)
        {
            throw new CoreException(e);
        }
    }
}
