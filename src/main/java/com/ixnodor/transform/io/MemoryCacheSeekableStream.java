package com.ixnodor.transform.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This is used to have a stream that is seekable to be used where the actual
 * stream cannot seek for example in case of http input stream.
 *
 */
public final class MemoryCacheSeekableStream extends InputStream
		implements SeekableStream {
	/**
	 * Bytes are pulled from src on demand and cached in 2048-byte sectors. Only the newest
	 * maxSectors sectors stay in memory, so seeking back further than that makes a read throw
	 * "buffer underflow".
	 */
	public MemoryCacheSeekableStream(InputStream src) {
		this.src = src;
	}

	/**
	 * Constructor.
	 *
	 * @param src
	 *            a <code>InputStream</code>.
	 * @param bufLen
	 *            minimum buffer length. A value of zero or less for
	 *            <code>bufLen</code> keeps the default buffer size.
	 */
	public MemoryCacheSeekableStream(InputStream src, int bufLen) {
		this.src = src;
		// bufLen is rounded up to whole sectors. For example, 5000 gives (5000 + 2047) / 2048 = 3
		// sectors.
		if (bufLen > 0)
			maxSectors = (bufLen + SECTOR_SIZE - 1) / SECTOR_SIZE;
	}

	public final int available() throws IOException {
		return src.available();
	}

	// assumes pos points to one byte past what we want to read
	private long readUntil(long pos) throws IOException {
		if (pos < length)
			return pos;
		// We've previously read to end-of-stream.
		if (foundEOS)
			return this.length;
		// The sector index is pos >> 11, that is pos / 2048, so pos 5000 falls in sector 2.
		int sector = (int) (pos >> SECTOR_SHIFT); // this is the last sector we
													// need
		int startSector = (int) ((this.length + 1) >> SECTOR_SHIFT);

		for (int i = startSector; i <= sector; i++) {
			// make room for a new sector
			byte[] sect = new byte[SECTOR_SIZE];
			addSector(sect);

			// try to fill the sector
			int sectLen = SECTOR_SIZE;
			int nbytes, idx = 0;
			// src.read may return fewer bytes than asked, so this loops until the sector is full.
			// length grows with each chunk, so a partial last sector still counts.
			while (sectLen > 0) {
				nbytes = src.read(sect, idx, sectLen);
				if (nbytes == -1) {
					foundEOS = true;
					return this.length;
				}
				idx += nbytes;
				sectLen -= nbytes;
				this.length += nbytes;
			}
		}
		return this.length;
	}

	@Override
	public boolean canSeekBackwards() {
		return true;
	}

	@Override
	public long getPosition() {
		return pointer;
	}

	/**
	 * Seeking past the end is allowed; a later read there returns -1 once end-of-stream is
	 * reached.
	 */
	public void seek(long position) throws IOException {
		if (position < 0)
			throw new IOException("Seek index error " + position);
		// We can seek beyond the end of stream.
		this.pointer = position;
	}

	public int read() throws IOException {
		long readTill = readUntil(pointer + 1);
		// readUntil returns less than pointer + 1 only when the stream ended before this byte.
		if (readTill >= pointer + 1) {
			byte[] buf = getSector((int) (pointer >> SECTOR_SHIFT));
			return buf[(int) (pointer++ & SECTOR_MASK)] & 0xff;
		}

		// Otherwise we are trying to read past the end of stream so
		// return end-of-stream indication.
		return -1;
	}

	public int read(byte b[], int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || off + len > b.length) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		// A first fill separates end-of-stream, which returns -1, from a read that returns fewer
		// bytes.
		long readTill = readUntil(pointer + SECTOR_SIZE);
		if (readTill <= pointer) { // EOF
			return -1;
		}

		int nbyte = 0;
		do {
			// Each pass may cross into the next sector, so more data is cached before copying.
			readUntil(pointer + SECTOR_SIZE);
			int read = readImpl(b, off + nbyte, len - nbyte);
			if (read < 0)
				break;
			nbyte += read;
		} while (nbyte < len);
		return nbyte;
	}

	private int readImpl(byte[] b, final int off, final int length)
			throws IOException {
		int sector = (int) (pointer >> SECTOR_SHIFT);
		byte[] sect = getSector(sector);
		if (sect == null) {
			throw new IOException(
					"Attempt to seek to " + pointer + ", buffer underflow");
		}
		int sectPos = (int) (pointer & SECTOR_MASK);
		// The copy stops at the sector end and at the cached length. A result of zero bytes is
		// reported as -1.
		int nbytes = Math.min(length, SECTOR_SIZE - sectPos);
		if (pointer + nbytes > this.length) {
			nbytes = (int) (this.length - pointer);
		}
		System.arraycopy(sect, sectPos, b, off, nbytes);
		pointer += nbytes;
		return nbytes == 0 ? -1 : nbytes;
	}

	byte[] getSector(int sectNum) {
		return (byte[]) data.get(sectNum);
	}

	// Add a new sector to the internal buffer, and flush
	// old ones if there are too many in memory
	private void addSector(byte[] sect) {
		data.add(sect);
		// Old sectors are set to null instead of removed, so the list index always equals the
		// sector number.
		if (data.size() > maxSectors) {
			// flush old sectors
			int loc = data.size() - maxSectors - 1;
			data.set(loc, null);
		}
	}

	public void close() throws IOException {
		if (src != null) {
			src.close();
			src = null;
		}
		data.clear();
	}

	private InputStream src;
	private long pointer = 0;
	private List data = new ArrayList();
	long length = 0;
	private static final int SECTOR_SHIFT = 11;
	/**
	 * 2^11 = 2048 bytes per sector. SECTOR_MASK, 2047, gives the offset inside a sector.
	 */
	private static final int SECTOR_SIZE = (int) Math.pow(2, SECTOR_SHIFT); // 2K
	private static final long SECTOR_MASK = (SECTOR_SIZE - 1);
	public static final int DEFAULT_SECTORS = 30; // 60K

	boolean foundEOS = false;
	int maxSectors = DEFAULT_SECTORS; // allow up to 60K of memory
}
