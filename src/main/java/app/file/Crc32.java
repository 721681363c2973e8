/*
 * Computes a table-driven CRC-32 over bytes fed one at a time. buildTable must have filled the
 * shared static table before any update, and the value starts from all ones and is inverted when
 * read.
 */
package app.file;

public class Crc32{

  private static final int polynomial = 0xEDB88320;
  static int[] table;
  
  private int crc;

	public Crc32() {
		reset();
	}

	public void updateByte(int b) {
		// Masking after the signed shift clears the copied sign bits, which makes it a logical
		// shift. Only the low 8 bits of crc xor b index the table, so negative bytes work.
		crc = (crc >> 8) & 0xFFFFFF ^ table[(crc ^ (b)) & 0xFF];
	}

	void processBytes(byte[] b, int off, int len) {
		for(int i=off;i<off+len;i++){
			updateByte(b[i]);
		}
	}

	public void updateRange(byte[] b, int off, int len) {

		if (b == null) {
			throw new NullPointerException();
		}
		// Written as off > length - len so that off + len cannot overflow; e.g. off 2 and len 5 on
		// a 6-byte array throws.
		if (off < 0 || len < 0 || off > b.length - len) {
			throw new ArrayIndexOutOfBoundsException();
		}
		processBytes(b, off, len);
	}

	public void update(byte[] b) {
		processBytes(b, 0, b.length);
	}

	public void reset() {
		crc = 0xffffffff;
	}

	public int getValue() {
		return ~(crc & 0xffffffff);
	}

  public static void buildTable() {
    int tempTable[] = new int[256];
    for(int i = 0; i < 256; i++) {
        int temp = i;
        for(int j = 8; j > 0; j--) {
				if ((temp&1) == 1) {
			    	temp = (temp >>> 1) ^ polynomial;
				} else {
		    		temp >>>= 1;
				}
        }
        tempTable[i] = temp;
    }
    table=tempTable;
  }


}
