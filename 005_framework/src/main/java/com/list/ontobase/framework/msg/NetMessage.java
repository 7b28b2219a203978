/*
 * Base for messages that reply over a SocketChannel. The receiving side sets the channel and
 * selection key; send writes one response packet and then closes the channel, so each message can
 * answer once. It also offers a helper to skip a refused upload's bytes and another to run an
 * external command while copying its output to a log.
 */
package com.list.ontobase.framework.msg;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.query.FileStreamData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.StringTokenizer;

public abstract class NetMessage extends OntoMessage {
	private SocketChannel socketChannel;
	private SelectionKey selectionKey;

	public void send(ResponseMsg response) {
		try {
			// A null argument is replaced with code -1 and a resource bundle message, so a reply
			// packet is still written.
			if (response == null) {
				response = new ResponseMsg(-1, ResourceBundleUtil.getMsg(32400));
			}

			MakePacket.makePacket(socketChannel, response);
		} catch (QueryCancelledException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions not caught here, so the channel is closed
			// after a single send.
			closeChannel();
		}
	}

	/** Reads a refused upload's bytes off the channel, so that the refusal reaches the client. */
	protected void readPast(FileStreamData file) {
		File dir = null;
		try {
			// The stream is opened against a fresh temporary directory and closed at once, and the
			// finally block removes that directory whether or not this worked.
			dir = Files.createTempDirectory("upload").toFile();
			file.getInputStream(dir.getPath()).close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dir != null) FileUtil.delete(dir);
		}
	}

	public void closeChannel() {
		try {
			socketChannel.finishConnect();
			socketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setChannel(SocketChannel channel) {
		this.socketChannel = channel;
	}

	public SocketChannel getChannel() {
		return socketChannel;
	}

	public SelectionKey getSelectionKey() {
		return selectionKey;
	}

	public void setSelectionKey(SelectionKey selectionKey) {
		this.selectionKey = selectionKey;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();

		socketChannel = null;
		selectionKey = null;
	}

	protected void runCommand(Log logger, String cmd) throws Exception {
		logger.info("Runtime Process : " + cmd);
		// The command is split on whitespace only, so quoted arguments are not kept together;
		// "echo a b" becomes {"echo","a","b"}.
		StringTokenizer st = new StringTokenizer(cmd);
		String[] cmdarray = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++)
			cmdarray[i] = st.nextToken();
		// Merging stderr into stdout lets the one reader below drain all output, so the child
		// cannot stall on a full error pipe.
		Process ps = new ProcessBuilder(cmdarray).redirectErrorStream(true).start();

		InputStream in = ps.getInputStream();
		InputStreamReader insr = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(insr);

		String line;

		while ((line = reader.readLine()) != null)
			logger.info(line);

		try {
			// Output has already been read to end of stream before waiting, and only a nonzero
			// exit status is logged.
			if (ps.waitFor() != 0) {
				logger.info("Runtime Process exit value = " + ps.exitValue());
			}
		} finally {
			if (in != null)
				in.close();

			if (insr != null)
				insr.close();

			if (reader != null)
				reader.close();

			ps.destroy();
		}
	}
}
