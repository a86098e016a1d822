package cn.ALLERO;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * GIF 解码线程：把 GIF 流解成 GifFrame 链（每帧带延时），
 * 每解出一帧调用 parseOk(true, 帧数)，结束时 parseOk(true, -1)，出错时 parseOk(false, -1)
 */
public class GifDecoder extends Thread {
	private InputStream m_in;
	private GifAction m_action;
	private int m_nWidth, m_nHeight;
	private int[] m_gct;
	private int[] m_canvas;
	/**
	 * 256 bytes holds any data sub-block, since a sub-block's size is a single byte (0 to 255).
	 */
	private byte[] m_block = new byte[256];
	/**
	 * An m_nTransIndex of -1 means no transparent index. These graphic-control values apply to the
	 * next image only and are reset after it.
	 */
	private int m_nDispose = 0, m_nLastDispose = 0, m_nDelay = 0, m_nTransIndex = -1;
	private int m_lastX, m_lastY, m_lastW, m_lastH;
	private int[] m_saved;
	private GifFrame m_first = null, m_last = null;
	private int m_nFrameCount = 0;

	public GifDecoder(InputStream a_in, GifAction a_action) {
		m_in = a_in;
		m_action = a_action;
	}

	public void run() {
		boolean w_bOk;
		try {
			// A null stream counts as failure. Any exception, including a stream that ends early,
			// is logged and also reported as failure.
			w_bOk = m_in != null && readContents();
		} catch (Exception e) {
			player_log.save("GifDecoder", "" + e.getMessage());
			w_bOk = false;
		}
		try {
			if (m_in != null) m_in.close();
		} catch (IOException e) {
		}
		// Called once at the end whatever the outcome, after the stream is closed.
		m_action.parseOk(w_bOk, -1);
	}

	public int getFrameCount() {
		return m_nFrameCount;
	}

	/*第一帧，没有解出时为 null*/
	public GifFrame getFrame() {
		return m_first;
	}

	private boolean readContents() throws IOException {
		String w_pchId = "";
		for (int i = 0; i < 6; i++) w_pchId += (char) read();
		if (!w_pchId.startsWith("GIF")) return false;
		m_nWidth = readShort();
		m_nHeight = readShort();
		int w_packed = read();
		read();  // background colour index
		read();  // pixel aspect ratio
		// The table holds 2 << n colours: n = 2 gives 8, n = 7 gives 256.
		if ((w_packed & 0x80) != 0) m_gct = readColorTable(2 << (w_packed & 7));
		// The canvas persists across frames, so each frame draws over the previous result.
		m_canvas = new int[m_nWidth * m_nHeight];
		while (true) {
			int w_code = read();
			if (w_code == 0x2C) {
				readImage();
			} else if (w_code == 0x21) {
				if (read() == 0xF9) {
					read();  // block size
					int w_gce = read();
					// Disposal is bits 2 to 4 of the packed byte. The delay is in hundredths of a
					// second, so 5 becomes 50 ms.
					m_nDispose = (w_gce & 0x1c) >> 2;
					m_nDelay = readShort() * 10;
					int w_trans = read();
					m_nTransIndex = (w_gce & 1) != 0 ? w_trans : -1;
				}
				skipBlocks();
			} else if (w_code == 0x3B) {
				// A trailer reached before any image counts as failure.
				return m_nFrameCount > 0;
			} else {
				// Any unknown block ends decoding as a failure.
				return false;
			}
		}
	}

	private void readImage() throws IOException {
		int w_x = readShort(), w_y = readShort(), w_w = readShort(), w_h = readShort();
		int w_packed = read();
		int[] w_act = (w_packed & 0x80) != 0 ? readColorTable(2 << (w_packed & 7)) : m_gct;
		if (w_act == null) throw new IOException("no colour table");
		byte[] w_pixels = decodeImageData(w_w * w_h);

		// 按上一帧的处置方式处理画布
		if (m_nLastDispose == 2) {
			// Disposal 2 clears the previous frame's rectangle to 0, clipped to the canvas.
			for (int y = m_lastY; y < Math.min(m_lastY + m_lastH, m_nHeight); y++)
				for (int x = m_lastX; x < Math.min(m_lastX + m_lastW, m_nWidth); x++)
					m_canvas[y * m_nWidth + x] = 0;
		} else if (m_nLastDispose == 3 && m_saved != null) {
			// Disposal 3 puts back the canvas as it was before the previous frame was drawn.
			System.arraycopy(m_saved, 0, m_canvas, 0, m_canvas.length);
		}
		// The snapshot is taken after disposal but before drawing, so a later disposal 3 can undo
		// this frame.
		m_saved = m_nDispose == 3 ? m_canvas.clone() : null;

		boolean w_bInterlace = (w_packed & 0x40) != 0;
		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1. For example, h = 10 gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int w_pass = 0, w_inc = w_bInterlace ? 8 : 1, w_line = 0;
		for (int i = 0; i < w_h; i++) {
			int w_row = i;
			if (w_bInterlace) {
				// Skips passes whose start row already lies past the image height.
				while (w_line >= w_h) {
					w_pass++;
					w_line = w_pass == 1 ? 4 : (w_pass == 2 ? 2 : 1);
					w_inc = w_pass == 1 ? 8 : (w_pass == 2 ? 4 : 2);
				}
				w_row = w_line;
				w_line += w_inc;
			}
			int w_dy = w_y + w_row;
			if (w_dy >= m_nHeight) continue;
			for (int j = 0; j < w_w && w_x + j < m_nWidth; j++) {
				int w_index = w_pixels[i * w_w + j] & 0xff;
				// Transparent pixels and indices beyond the table leave the canvas pixel
				// unchanged.
				if (w_index != m_nTransIndex && w_index < w_act.length)
					m_canvas[w_dy * m_nWidth + w_x + j] = w_act[w_index];
			}
		}
		// Each frame is a full-screen copy of the canvas, not just the sub-image.
		GifFrame w_frame = new GifFrame(Bitmap.createBitmap(m_canvas, m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888), m_nDelay);
		if (m_first == null) m_first = w_frame;
		else m_last.nextFrame = w_frame;
		m_last = w_frame;
		m_nFrameCount++;
		m_nLastDispose = m_nDispose;
		m_lastX = w_x; m_lastY = w_y; m_lastW = w_w; m_lastH = w_h;
		m_nDispose = 0; m_nDelay = 0; m_nTransIndex = -1;
		m_action.parseOk(true, m_nFrameCount);
	}

	/*LZW 解码，得到 a_npix 个颜色索引*/
	private byte[] decodeImageData(int a_npix) throws IOException {
		int w_dataSize = read();
		// Sizes over 11 would start with codes wider than 12 bits, beyond the 4096-entry tables.
		if (w_dataSize < 1 || w_dataSize > 11) throw new IOException("bad LZW code size");
		// For example, size 8 gives clear code 256, end code 257, first free entry 258, and 9-bit
		// codes.
		int w_clear = 1 << w_dataSize, w_avail = w_clear + 2, w_codeSize = w_dataSize + 1;
		int w_codeMask = (1 << w_codeSize) - 1, w_old = -1, w_first = 0;
		short[] w_prefix = new short[4096];
		byte[] w_suffix = new byte[4096];
		// One larger than the table, so a maximal string plus the extra first character fits.
		byte[] w_stack = new byte[4097];
		for (int i = 0; i < w_clear; i++) w_suffix[i] = (byte) i;
		byte[] w_pixels = new byte[a_npix];
		int w_pi = 0, w_datum = 0, w_bits = 0, w_count = 0, w_bi = 0;
		while (w_pi < a_npix) {
			while (w_bits < w_codeSize) {
				if (w_count == 0) {
					w_count = readBlock();
					if (w_count <= 0) throw new IOException("image data ends early");
					w_bi = 0;
				}
				w_datum |= (m_block[w_bi++] & 0xff) << w_bits;
				w_bits += 8;
				w_count--;
			}
			int w_code = w_datum & w_codeMask;
			w_datum >>= w_codeSize;
			w_bits -= w_codeSize;
			if (w_code == w_clear) {
				w_codeSize = w_dataSize + 1;
				w_codeMask = (1 << w_codeSize) - 1;
				w_avail = w_clear + 2;
				w_old = -1;
				continue;
			}
			// The end code stops decoding, and the remaining pixels stay at index 0.
			if (w_code == w_clear + 1) break;
			if (w_old == -1) {
				if (w_code > w_clear) throw new IOException("bad LZW code");
				w_pixels[w_pi++] = w_suffix[w_code];
				w_old = w_first = w_code;
				continue;
			}
			if (w_code > w_avail) throw new IOException("bad LZW code");
			int w_in = w_code, w_top = 0;
			// A code equal to the next free entry is the previous string plus its own first
			// character.
			if (w_code == w_avail) {
				w_stack[w_top++] = (byte) w_first;
				w_code = w_old;
			}
			while (w_code > w_clear) {
				w_stack[w_top++] = w_suffix[w_code];
				w_code = w_prefix[w_code];
			}
			w_first = w_suffix[w_code] & 0xff;
			w_stack[w_top++] = (byte) w_first;
			// The table stops growing at 4096, and codes then stay 12 bits until a clear.
			if (w_avail < 4096) {
				w_prefix[w_avail] = (short) w_old;
				w_suffix[w_avail] = (byte) w_first;
				w_avail++;
				// For example, reaching entry 512 widens the mask from 511 to 1023, so codes go
				// from 9 to 10 bits.
				if ((w_avail & w_codeMask) == 0 && w_avail < 4096) {
					w_codeSize++;
					w_codeMask += w_avail;
				}
			}
			w_old = w_in;
			while (w_top > 0 && w_pi < a_npix) w_pixels[w_pi++] = w_stack[--w_top];
		}
		// Leaves the stream at the next block whatever sub-blocks remain.
		skipBlocks();
		return w_pixels;
	}

	private int[] readColorTable(int a_ncolors) throws IOException {
		int[] w_tab = new int[a_ncolors];
		for (int i = 0; i < a_ncolors; i++)
			w_tab[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		return w_tab;
	}

	private int readBlock() throws IOException {
		int w_size = read(), w_n = 0;
		while (w_n < w_size) {
			int w_r = m_in.read(m_block, w_n, w_size - w_n);
			if (w_r < 0) throw new IOException("unexpected end of stream");
			w_n += w_r;
		}
		return w_size;
	}

	private void skipBlocks() throws IOException {
		while (readBlock() > 0);
	}

	private int readShort() throws IOException {
		// Little-endian: low byte first.
		return read() | (read() << 8);
	}

	private int read() throws IOException {
		int w_c = m_in.read();
		if (w_c < 0) throw new IOException("unexpected end of stream");
		return w_c;
	}
}
