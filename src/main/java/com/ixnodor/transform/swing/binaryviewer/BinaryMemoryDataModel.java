/*
 * Backs the model with a byte array. setCell writes straight into the array and then lets the
 * superclass cache the block, so save later copies that block over the same positions. getBytes
 * returns the internal array itself, while setBytes stores a clone and resets the size and cache
 * before notifying listeners.
 */
package com.ixnodor.transform.swing.binaryviewer;

import java.io.IOException;

public class BinaryMemoryDataModel extends AbstractBinaryDataModel {

	private byte[] data;

	public BinaryMemoryDataModel(byte[] data) {
		super(data.length);
		this.data = data;
	}
	
		protected int readImpl(byte [] toRead, int offset) throws IOException {
			int nread = toRead.length;
			int avail = data.length - offset;
			// With 20 bytes, offset 16 gives avail 4 and copies 4; offset 32 gives avail -12,
			// clamped to 0.
			nread = Math.max(java.lang.Math.min(nread, avail), 0);
			if (nread > 0)
				System.arraycopy(data, offset, toRead, 0, nread);
			return nread;
		}

		public void setBytes(byte[] bytes) {
			this.data = bytes.clone();
			setSize(data.length);
			fireModelChanged();
		}

		public void setCell(int row, int col, String val) { 
			if (col >= 1 && col <= AbstractBinaryDataModel.BLOCK_SIZE) {
				int byteVal = hexToVal(val);
				if (byteVal == AbstractBinaryDataModel.INVALID_BYTE)
					return;
				// Row 1, column 3 maps to index 1*16+3-1 = 18.
				if (row*AbstractBinaryDataModel.BLOCK_SIZE+col-1 >= data.length)
					return;
				data[row*AbstractBinaryDataModel.BLOCK_SIZE+col-1] = (byte) byteVal;
			}
			super.setCell(row, col, val);
		}

		public void close() {
		}
		
		protected void saveImpl(byte[] bytes, int offset) {
			System.arraycopy(bytes, 0, data, offset, bytes.length);
		}
		
		public String getName() {
			return "";
		}
		
		public byte[] getBytes() {
			return data;
		}
}
