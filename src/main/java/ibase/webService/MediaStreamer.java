/*
 * A JAX-RS StreamingOutput for one byte range of a file; the caller positions raf before passing
 * it in.
 */
package ibase.webService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.ws.rs.core.StreamingOutput;

/** Writes length bytes of a file from its current position, then closes it. */
public class MediaStreamer implements StreamingOutput {

	private final int length;
	private final RandomAccessFile raf;

	public MediaStreamer(int length, RandomAccessFile raf) {
		this.length = length;
		this.raf = raf;
	}

	@Override
	public void write(OutputStream output) throws IOException {
		// The file is closed after writing, even when writing fails.
		try (RandomAccessFile file = raf) {
			byte[] buffer = new byte[8192];
			// Each read takes at most 8192 bytes or what is left, so length 10000 reads 8192 and
			// then 1808. A file that ends early stops the loop with fewer bytes sent.
			for (int left = length, n; left > 0 && (n = file.read(buffer, 0, Math.min(buffer.length, left))) != -1; left -= n) {
				output.write(buffer, 0, n);
			}
		}
	}

	public int getLength() {
		return length;
	}
}
