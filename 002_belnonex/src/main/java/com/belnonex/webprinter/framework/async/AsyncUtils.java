/*
 * Offers one static helper that streams all bytes from an InputStream to an OutputStream through
 * NIO channels.
 */
package com.belnonex.webprinter.framework.async;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class AsyncUtils {

	/**
	 * Copies the whole input to the output through channels; neither stream is closed.
	 */
	public static void channelCopyStream(InputStream input, OutputStream output) throws IOException {
		ReadableByteChannel in = Channels.newChannel(input);
		WritableByteChannel out = Channels.newChannel(output);
		// A 16 KiB direct buffer is reused for every round.
		ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
		while (in.read(buffer) != -1) {
			buffer.flip();
			out.write(buffer);
			// compact keeps bytes that write left unwritten at the front, so the next read appends
			// after them instead of overwriting them.
			buffer.compact();
		}
		// After end of input, drain whatever the loop's partial writes left in the buffer.
		buffer.flip();
		while (buffer.hasRemaining()) {
			out.write(buffer);
		}
		output.flush();
	}
}
