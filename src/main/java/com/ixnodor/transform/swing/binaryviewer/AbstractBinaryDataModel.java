/*
 * Presents a byte source as rows of 16 bytes for a hex table. Column 0 holds the 8-digit hex
 * offset, columns 1 to 16 hold the bytes in uppercase hex, and the last column holds a text
 * rendering. Subclasses supply readImpl and saveImpl. Reads go through getBlock, which prefers
 * edited blocks kept in cachedBlocks by row. setCell and setLine store whole edited blocks and set
 * modified, and save writes each cached block back at row*16 before emptying the cache. getRow
 * keeps only the last row it built, so edits and setSize reset currentRow to -1 to force a
 * rebuild.
 */
package com.ixnodor.transform.swing.binaryviewer;

import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class AbstractBinaryDataModel implements BinaryDataModel {

	int size;
	int nLines;
	public static final int BLOCK_SIZE = 16;
	/**
	 * Sentinel returned by hexToVal and hexToNibble; it lies outside 0..255, so it can never equal
	 * a parsed byte value.
	 */
	static int INVALID_BYTE = 0xFFFF0000;

	/**
	 * Maps an Integer row to its edited byte block; these blocks take the place of readImpl data
	 * until save or setSize clears them.
	 */
	Hashtable cachedBlocks = new Hashtable();
	
	boolean modified = false;

	/**
	 * Single-row cache for getRow; hit and mishit count reuses and rebuilds of it.
	 */
	String [] currentRowString;
	int currentRow = -1;
	int hit = 0;
	int mishit = 0;

	/**
	 * When null or not supported by the JVM, prepareString falls back to its own per-byte
	 * character mapping.
	 */
	String encoding;

   	public String getEncoding() {
   		return encoding;
   	}

   	public void setEncoding(String encoding) {
   		this.encoding = encoding;
   	}

	public AbstractBinaryDataModel(int size) {
		setSize(size);
	}
	

	/**
	 * Resets every derived value and drops cached edits; the constructor, clear and the memory
	 * model's setBytes all go through here.
	 */
	public void setSize(int size) {
		this.size = size;
		// Rounds up to whole rows, e.g. size 33 gives (33+15)/16 = 3 rows, the last holding one
		// byte.
		nLines = (size+BLOCK_SIZE-1)/BLOCK_SIZE; 
		currentRowString = null;
		currentRow = -1;
		cachedBlocks.clear();
	}
	
	public abstract String getName();

		public abstract void close();
		
		/**
		 * Hashtable order is unspecified, so blocks are written in no fixed order; each goes to
		 * offset row*16. If saveImpl throws, the loop stops and the cache and modified flag are
		 * left as they were.
		 */
		public void save() throws IOException {
	
	    	Iterator it = cachedBlocks.entrySet().iterator();
	    	
	    	while (it.hasNext()) {
	    		Map.Entry entry = (Map.Entry) it.next();
	    		
	    		Integer line = (Integer) entry.getKey();
	    		byte [] bytes = (byte[]) entry.getValue();
	    		int offset = line.intValue()*BLOCK_SIZE;
	    		saveImpl(bytes, offset);
	    	}
	    	
	    	modified = false;
	    	cachedBlocks.clear();
		}

	    protected abstract void saveImpl(byte [] bytes, int offset) throws IOException ;

		public boolean isModified() {
			return modified;
		}

		public int getRowCount() {
			return nLines;
		}

		public int getColumnCount() {
			// Sixteen byte columns plus the address column and the text column.
			return BLOCK_SIZE + 2;
		}

	    /**
	     * Edited rows are returned from the cache. Otherwise the block is read, and a short last
	     * block is trimmed to the bytes actually read. Returns an empty block on IOException.
	     */
	    byte[] getBlock(int row) {
	
	    	int offset = row*BLOCK_SIZE;
	   		int nread = BLOCK_SIZE;
	
	   		byte [] toRead = getCachedLine(row);

	   	    if (toRead==null) {
	   	    	try {
	   	    		toRead = new byte [BLOCK_SIZE];
	   	   			nread = readImpl (toRead, offset);
	   	    		if (nread < 0)
	   	    			nread = 0;
	   	    		// Clamps the count from readImpl to the buffer length.
	   	    		nread = nread > toRead.length ? toRead.length : nread;
	   				// With a 20-byte source, row 1 reads 4 bytes and returns a 4-byte block, which
	   				// keeps setCell from writing past the data.
	   				if (nread < toRead.length) {
	   					byte [] newRead = new byte [nread];
	   					System.arraycopy(toRead, 0, newRead, 0, nread);
	   					toRead = newRead;
	   				}
	   	    	} catch (IOException e) {
	   	    		return new byte [0];
	   	    	}
	   	    }

	   	    return toRead;
	    }

	    protected abstract int readImpl(byte [] toRead, int offset) throws IOException;

		public String [] getRow(int row) {
	
			// Repeated calls for the same row return the same array without reading again.
			if (row == currentRow) {
				hit++;
				return currentRowString;
			}
	
	        int offset = row*BLOCK_SIZE;
	        String [] data = new String[BLOCK_SIZE + 2]; 
	        byte [] bytes = getBlock(row);
	        // Byte values fill columns 1 onward and the text goes in the last column; for a short
	        // last block the unused byte columns stay null.
	        fillDataArray(bytes, data, 1);
	       	// Row 2 gives offset 32, shown as "00000020".
	       	data[0] = getHex(offset);
	
	        currentRowString = data;
			currentRow = row;
			mishit ++;
			return data;
		}

		public String getCell(int row, int col) {
			String [] rowString = getRow(row);
			return rowString[col];
		}

		/**
		 * For a byte column, two hex digits are parsed into the block; invalid hex or a column
		 * past the end of a short block returns without caching anything. For other columns the
		 * block is still cached and the model marked modified.
		 */
		public void setCell(int row, int col, String val) { 

			byte [] bytes = getBlock(row);
			if (col >= 1 && col <= BLOCK_SIZE) {
				int byteVal = hexToVal(val);
				if (byteVal == INVALID_BYTE)
					return;
				if (col - 1 >= bytes.length)
					return;
				// "FF" parses to 255 and is stored as the byte -1.
				bytes[col - 1] = (byte) byteVal;
			}

			// Storing the block under its row makes save write it; clearing currentRow makes
			// getRow show the new value.
			cachedBlocks.put(new Integer(row), bytes);
			modified = true;
			currentRow = -1;
		}
		
		/**
		 * Only the byte columns 1 to 16 are editable; address and text columns are read-only.
		 */
		public boolean canEdit (int row, int col) {
			if (col > 0 && col < BLOCK_SIZE+1)
				return true;
			return false;
		}

		public void clear() {
			clearImpl();
			fireModelChanged();
		}

		private void clearImpl() {
			cachedBlocks.clear();
			setSize(0);
		}

		/**
		 * Each listener gets its own ALL_LINES event.
		 */
		protected void fireModelChanged() {
			for (int i=0;i<listeners.size();i++) {
				TextDataChangeListener  textDataChangeListener = (TextDataChangeListener)listeners.get(i);
				textDataChangeListener.textDataChanged(new TextDataChangeEvent(this));
			}
		}
		
		/**
		 * Expects the layout getLine produces: address in chars 0-8, hex bytes in 10-58, text in
		 * 61-77; only the hex part is used. value must be at least 77 chars long or substring
		 * throws. An invalid token, or fewer than 16 tokens, leaves the model unchanged.
		 */
		public void setLine(int line, String value) {
			
			String oldValue = getLine(line);
			if (!oldValue.equals(value)) {
	
				String address = value.substring(0, 8);
				String binary = value.substring(10, 58);
				String ascii = value.substring(61, 77);
				
				StringTokenizer stk = new StringTokenizer(binary, " ");
	
				byte [] bytes = new byte[BLOCK_SIZE];
	
				int i=0;
				// Tokens beyond the sixteenth are ignored.
				while (stk.hasMoreTokens() && i < BLOCK_SIZE) {
					
					String tok = stk.nextToken();
					
					int val = hexToVal(tok);
					if (val == INVALID_BYTE)
						return;
	
					bytes[i++] = (byte) val;
				}
				
				if (i==BLOCK_SIZE) {
					cachedBlocks.put(new Integer(line), bytes);
					modified = true;
					currentRow = -1;
				}
			}
		}

		private byte[] getCachedLine(int line) {
			byte[] bytes = (byte[]) cachedBlocks.get(new Integer(line));
			return bytes;
		}
		
		/**
		 * Builds "OFFSET  HEX  TEXT" for one row, reading like getBlock but without trimming; for
		 * a cached block nread stays 16. An IOException yields the text "Data Read Error".
		 */
		public String getLine (int line) {
			
			int offset = line*BLOCK_SIZE;
			int nread = BLOCK_SIZE;
		
			byte[] toRead = getCachedLine(line);
			
			if (toRead==null) {
				try {
					toRead = new byte [BLOCK_SIZE];
					nread = readImpl (toRead, offset);
					if (nread < 0)
						nread = 0;
					nread = nread > toRead.length ? toRead.length : nread;
				} catch (IOException e) {
					return "Data Read Error";
				}
			}
			
			String data = getFormatedData(toRead, Math.min(nread, toRead.length));	
			data = getHex(offset) + "  " + data;
			
			return data;
		}
	
		/**
		 * Adds an extra space after index 7, splitting the 16 bytes into two groups of eight.
		 */
		boolean isBreak(int i) {
			return i == 7;
		}
	
		void fillDataArray(byte[] data, String[] arr, int start) {
			int len = data.length;
			for (int i=0; i<len; i++) {
			
				byte val = data[i];			
				arr[start+i] = getHex(val).toUpperCase();
			}
			String str = prepareString(data, len);
			arr[arr.length - 1] = str;
		}
	
		/**
		 * Each byte becomes "XX " plus one extra space after the eighth, so 16 bytes give 49
		 * chars; with getLine's 8-char address and two spaces, the hex occupies chars 10-58 and
		 * the text starts at 61, matching setLine.
		 */
		String getFormatedData(byte[] data, int len) {
			
			String binary = "";
			for (int i=0; i<len; i++) {
			
				byte val = data[i];			
				binary += getHex(val).toUpperCase();
				binary += " ";
				
				if (isBreak(i))
					binary += " ";
			}
			String toret = binary + "  ";
			
			String str = prepareString(data, len);
			toret += str;
			
			return toret;
		}
	
		/**
		 * A byte cast to char keeps its sign, so bytes with the high bit set become chars of
		 * 0xFF80 or above and print as '.', as do zero, control and unassigned chars.
		 */
		String prepareString(byte[] data, int len) {
			
			if (encoding != null) {
				try {
					return new String(data, 0, len, encoding);
				} catch (UnsupportedEncodingException e) {
					// Ignore
				}
			}
	
			StringBuffer text = new StringBuffer();
			
			for (int i=0; i<len; i++) {
				
				// String chars
				char c = (char) data[i];
	
				int type = Character.getType(c);
				
				if (c == 0 || type == Character.UNASSIGNED ||
					type == Character.CONTROL || c > 0x80)
					text.append('.');
				else 
					text.append(c);
			}
			
			return text.toString();
		}

		private List listeners = new ArrayList();

		public void addTextDataChangeListener(TextDataChangeListener listener) {
			this.listeners.add(listener);
		}

		public void removeTextDataChangeListener(TextDataChangeListener listener) {
			this.listeners.remove(listener);
		}

		/**
		 * clear fires a change event first. The deprecated getBytes keeps the low 8 bits of each
		 * char. setBytes does nothing here and is overridden by the memory model.
		 */
		public void setText(String input) {
			clear();
			input = StringUtils.fixNull(input);
			byte[] bytes = new byte[input.length()];
			input.getBytes(0, input.length(), bytes, 0);
			setBytes(bytes);
		}

		/**
		 * Default content accessors: getBytes returns an empty array and setBytes ignores its
		 * input.
		 */
		public byte[] getBytes() {
			return new byte[0];
		}

		public void setBytes(byte[] bytes) {}

		/**
		 * Accepts exactly two hex digits in either case, e.g. "3f" gives 3*16+15 = 63; anything
		 * else gives INVALID_BYTE.
		 */
		static int hexToVal(String hex) {

			if (hex.length() != 2)
				return INVALID_BYTE;
		
			int val1 = hexToNibble(hex.charAt(0));
			int val2 = hexToNibble(hex.charAt(1));
		
			if (val1 != INVALID_BYTE && val2 != INVALID_BYTE) {
				int value =  (val1 * 16) + val2;
				return value;
			} else {
				return INVALID_BYTE;
			}
		}

		/**
		 * Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F'; callers mask their input to 4 bits first.
		 */
		static int nibbleToHexChar(int data) {
			if (data >= 0 && data <= 9)
				return (data + '0');
			else
				return ((data - 10) + 'A');
		}

		static int hexToNibble(char c) {
			if (c >= '0' && c <= '9')
				return c - '0';
			if (c >= 'A' && c <= 'F')
				return c - 'A' + 10;
			if (c >= 'a' && c <= 'f')
				return c - 'a' + 10;
			return INVALID_BYTE;
		}

		/**
		 * Masking after the shift removes sign extension, so (byte)-1 gives "FF".
		 */
		static String getHex(byte val) {
			StringBuffer output_str = new StringBuffer();
	
			output_str.append((char) nibbleToHexChar((val>>4)&0xF));
			output_str.append((char) nibbleToHexChar(val&0xf));
	
			return output_str.toString();
		}
	
		/**
		 * Always 8 uppercase hex digits, e.g. 32 gives "00000020".
		 */
		static String getHex(int val) {
			StringBuffer output_str = new StringBuffer();
	
			output_str.append((char) nibbleToHexChar((val>>28)&0xF));
			output_str.append((char) nibbleToHexChar((val>>24)&0xF));
			output_str.append((char) nibbleToHexChar((val>>20)&0xF));
			output_str.append((char) nibbleToHexChar((val>>16)&0xF));
	
			output_str.append((char) nibbleToHexChar((val>>12)&0xF));
			output_str.append((char) nibbleToHexChar((val>>8)&0xF));
			output_str.append((char) nibbleToHexChar((val>>4)&0xF));
			output_str.append((char) nibbleToHexChar(val&0xF));
	
			return output_str.toString();
		}

		/**
		 * Keeps the rightmost maxWidth digits, e.g. 0x1234 with width 2 gives "34".
		 */
		static String getHex(int val, int maxWidth) {
			String output = getHex(val);
			if (output.length() > maxWidth) {
				int length = output.length();
				output = output.substring(length - maxWidth, length);
			}
			return output;
		}
}
