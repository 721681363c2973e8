package app.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads Windows-1251 text: ASCII as it is, 0xC0..0xFF as U+0410..U+044F, 0xA8 and 0xB8 as the two
 * letters U+0401 and U+0451.
 */
public class RussianReader extends Reader {

	private InputStream in;

	public RussianReader(InputStream in) {
		this.in = in;
	}

	public int read(char[] buf, int off, int len) throws IOException {
		int i = 0;
		for (; i < len; i++) {
			int c = in.read();
			if (c < 0) break;
			if (c == 0xA8) c = 0x0401;
			else if (c == 0xB8) c = 0x0451;
			else if (c >= 0xC0) c += 0x0410 - 0xC0;
			buf[off + i] = (char) c;
		}
		// Returns -1 only when nothing could be read; a short count means the stream ended part
		// way.
		return (i == 0 && len > 0) ? -1 : i;
	}

	public void close() throws IOException {
		in.close();
	}
}
