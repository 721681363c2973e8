import java.util.Vector;

import app.file.AbstractFile;

/**
 * Pre-buffers input file in memory buffer and reduces the number of slow open() and close() operations.
 * It is optimised for archives unpacking, it is not intended to use as general-purpose input stream wrapper.
 * reopenInput() should be used with caution as it is supposed that archive is not moved during unpacking.
 */
public class PreBufferedFile {

    /**
     * Upper bound on the in-memory window; files up to this size are held whole, larger ones get a
     * buffer of exactly this size.
     */
    private static int maxBufferSize = 400000;

    /** original file data source */
    public     AbstractFile source;
    /** file path */
    public     String path;
    /** current file pointer */
    protected  int position = 0;
    /** file length */
    protected  int length;
    /** start of buffered data */
    protected  int bufferStart = 0;
    /** buffered data length */
    protected  int bufferLength;
    /** buffer */
    protected  byte[] buffer;
    /** bytes before the archive data in the file, the header of a ".gif" disguise */
    protected  int dataStart = 0;
    /**
     * Not read or written by any method of this class.
     */
    public     Vector pending = new Vector();
    
    
    
    /**
     * PreBufferedFile constructor. Open file and allocate buffer
     */
    public PreBufferedFile(String file_path) throws Exception {
       path = file_path;
       source = AbstractFile.create(file_path);
       source.openInput();
       // Offsets are kept as int, so sizes beyond Integer.MAX_VALUE wrap after this cast.
       length = (int)source.fileSize();
       
       // A zero-length file gets a zero-length buffer; preBuffer then reads nothing and read
       // returns 0.
       if (length > maxBufferSize)
          buffer = new byte[maxBufferSize];
       else
          buffer = new byte[length];

       // read max portion to buffer
       preBuffer();
    }



    /**
     * reads data from the file
     * @param dst byte[]
     * @param count int
     * @return int - number of readed bytes
     */
    public int read( byte[] dst, int dst_off, int count ) throws Exception {
       // Clamps the request to the end of file, so reading at position == length returns 0 instead
       // of failing.
       if (position+count > length) count = length - position;
       if (count == 0) 
          return 0;

       if (position>=bufferStart && position<bufferStart+bufferLength){  // data is in buffer
          int bufferPos = position - bufferStart;
          // Bytes left in the window from position onward; compared with count to decide whether
          // one copy is enough.
          int bufferLen = bufferStart+bufferLength - position;
          
          if (bufferLen >= count){  // data is contigous
             System.arraycopy(buffer, bufferPos, dst, dst_off, count);
             position += count;
             return count;
          }
          else{  // data should be read with new buffer
             System.arraycopy(buffer, bufferPos, dst, dst_off, bufferLen);
             position += bufferLen;
             // position now equals the old window end, so the new window is centred there and the
             // recursive call finds the rest in it.
             preBuffer();  // re-read buffers
             int read = this.read( dst, dst_off+bufferLen, count-bufferLen );
             return bufferLen + read;
          }
       }
       else{
          // data is out of buffer
          // re-read buffer starting from new position
          preBuffer();

          // After preBuffer the window contains position (unless the file is empty), so this
          // recursion ends after one more level.
          return this.read( dst, dst_off, count );
       }
    }


    /**
     * reads data from file to buffer around the current position
     * @return boolean - always true, errors are thrown as Exception
     */
    protected boolean preBuffer() throws Exception{
       // buffering starting from position - buffer_size/2
       if (buffer.length == length)
          bufferStart = 0;
       else
          bufferStart = position - buffer.length/2;
          
       // Near the file start the centred window would begin before 0; it is pinned to offset 0
       // instead.
       if (bufferStart < 0) bufferStart = 0;
       bufferLength = length - bufferStart;
       // Near the file end the window is shorter than the buffer, e.g. length 500000, start 450000
       // gives 50000 bytes.
       if (bufferLength > buffer.length) bufferLength = buffer.length;

       try{
          if (bufferLength > 0){
             // read buffer
             source.reopenInput();
             // The stream is reopened at offset 0, so everything before bufferStart, counted from
             // dataStart, must be read and dropped in buffer-sized chunks.
             int count = dataStart + bufferStart;
             
             int k = 0;
             // skip data before bufferStart
             while (count > 0){
             	 k = count;
                if (k > buffer.length) k = buffer.length;
                
                k = source.input.read(buffer, 0, k);
                count -= k;
             }

             // read file data to buffer
             int bufferPos = 0;
             // A single read may return fewer bytes than asked, so this loops until the window is
             // full.
             while (bufferPos != bufferLength)
                bufferPos += source.input.read(buffer, bufferPos, bufferLength-bufferPos);

             // For ".gif" paths the data after the "XMFD" marker becomes the file, and length
             // shrinks; all later offsets are relative to the marker end.
             if (path.endsWith(".gif") && dataStart == 0){
                // look for "XMFD" marker and drop everything up to and including it
                for (int i=5; i<bufferLength-3; i++){
                   if (buffer[i]=='X' && buffer[i+1]=='M' && buffer[i+2]=='F' && buffer[i+3]=='D'){
                      int hdrLen = i+4;
                      for (int j=0; j<bufferLength-hdrLen; j++)
                         buffer[j] = buffer[j+hdrLen];
                      dataStart = hdrLen;
                      length -= hdrLen;
                      bufferLength -= hdrLen;
                      break;
                   }
                }
             }
             
             return true;
          }  // if buffer_size > 0;
          else
             return true;
       }catch(Exception e){
          // Any failure is rethrown as a plain Exception carrying only the message text.
          throw new Exception("TFile:preBuffer:"+e.getMessage());
       }
    }



    /**
     * move current file pointer
     * @param pos int
     */
    public void seek( int pos ){
       // Positions past the end are clamped to length, so a later read returns 0.
       if (pos > length)  pos = length;
       if (pos < 0)       position = 0;
       else               position = pos;
    }

    /**
     * move current file pointer by offset
     * @param n int
     */
    public void skip( int n ){
       // Moves relative to the current position and then clamps into 0..length.
       position += n;

       if (position < 0)
          position = 0;
       if (position > length)
          position = length;
    }

}
