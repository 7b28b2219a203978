/*
 * Adapts an OutputStream to the WritableByteChannel interface by copying each buffer's remaining
 * bytes into a new array and writing them in a single call.
 */
package com.list.ontobase.msg.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;

public final class OutputStreamChannel implements WritableByteChannel {

    private OutputStream out;
    private boolean closed = false;

    public OutputStreamChannel(OutputStream out) {
    	
        this.out = out;
    }

    public boolean isOpen() {
    	
        return !closed;
    }

    public int write(ByteBuffer src) throws IOException {
    	
        if (!isOpen()) {
        	
            throw new ClosedChannelException();
        }
        
        // All remaining bytes are consumed, so src's position ends at its limit and the full count
        // is returned.
        int len = src.remaining();
        byte[] buffer = new byte[len];
        src.get(buffer);
        out.write(buffer);
        
        return len;
    }

    public void close() throws IOException {
    	
        // The flag turns a second close into a no-op, and any write after closing throws
        // ClosedChannelException.
        if (!closed) {
        	
            out.close();
            closed = true;
        }
    }
}
