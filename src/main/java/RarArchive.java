import java.io.IOException;
import java.io.OutputStream;

import app.file.AbstractFile;
import app.file.Settings;
import lib.archive.entry.ArchiveEntry;

/** 
 * RAR archive class 
 */
public class RarArchive extends ArchiveFile{
   /** current file for output */
   private AbstractFile    currentFile = null;
   /** output stream */
   private OutputStream    output;
   /** decoder and reader */
   private RarReader       rarReader = null;
   /** indicates extraction break requested */
   private boolean         cancelled = false;
   /** path to unpack file */
   private String          targetDir;
   /** temporary buffer for stored format copying */
   byte[]                  copyBuffer = new byte[32768];
   
   
   
   public RarArchive(String fileName) throws Exception{
      super(fileName);
   }


   /** reads data from archive file to input buffer */
   int readData( int off, int len ){
      try{
         // the count read, 0 at the end of the file
         return archive.read(rarReader.inputBuffer, off, len);
      }catch(Exception e){
         return -1;
      }
   }

   /** writes data from output buffer to output stream */
   void writeOutput( int off, int len ) throws IOException{
         output.write(rarReader.outputBuffer, off, len);
   }

   
   
   

   // READ ENTRIES
   
   protected void parseEntries() throws Exception{
   	  int     p;         // offset of the current block in file
  	  byte[] header = new byte[256];
   	  
	  // check archive signature at 0,1,2 positions
	  archive.seek(0);
	  // Only the first three signature bytes are checked; the rest of the 7 are ignored.
	  if (archive.read( header, 0, 7 ) < 7 || header[0] != (byte)'R' || header[1] != (byte)'a' || header[2] != (byte)'r' )
		 throw new Exception("RAR: Invalid file format.");
	  
	  int fileSize = (int)archive.source.fileSize();
	  
	  try{
		 String fileName;

		 // parse headers
         int size;
         int addSize;
         
		 // skip marker and archive header
		 p = 20;
		 while (!cancelled){
		    // Stops when fewer than 10 bytes remain, too few for a block header.
		    if (p >= fileSize - 10)
		       break;

			// read header to buffer
			archive.seek(0);
			archive.skip(p);
			if (archive.read( header, 0, 32) < 32)
               break;
            // parse data
            int flags = (header[3] & 0xff) + ((header[4]&0xff) << 8);
            size = (header[5] & 0xff) + ((header[6]&0xff) << 8);
            addSize = (header[7] & 0xff) + ((header[8]&0xff) << 8) + ((header[9]&0xff) << 16) + ((header[10]&0xff) << 24);
            int unpSize = (header[11] & 0xff) + ((header[12]&0xff) << 8) + ((header[13]&0xff) << 16) + ((header[14]&0xff) << 24);
            int unpVersion = header[24] & 0xff;
            int fileNameLength = (header[26] & 0xff) + ((header[27]&0xff) << 8);
            // a damaged block that would not move p on ends the parsing
            if (size + addSize <= 0)
               break;
            // Longer names abort parsing but keep entries already found.
            if (fileNameLength > header.length){
               return;
            }

            byte[] fileNameRaw = new byte[fileNameLength];
            archive.read( fileNameRaw, 0, fileNameRaw.length);
            fileName = decodeName(fileNameRaw, 0, fileNameLength).replace('\\','/');

            // create entry object
            ArchiveEntry entry = new ArchiveEntry(fileName);
            entry.setCompressedSize(addSize); //  packed size
            entry.setSize(unpSize); //  unpacked size
            // Data starts right after the header block, whose length is size.
            entry.setOffset( p + size ); //  data area
            entry.unpVersion = unpVersion;
            entry.flags = flags;

            // add file entries to list; folder entries and other blocks are skipped
            if (header[2] == 0x74 && (flags & 0xe0) != 0xe0)
               entries.addElement( entry );

            // skip header & data
            p += size + addSize;
         }
   	  }catch(Exception e){
   	  	 throw new Exception("extract error: "+e.toString());
   	  }         
	}


   /** 
    * extracts all selected entries in archive
    * restores folders if specified in settings
    */
   public void extractAll( ArchiveListScreen listener, String targetPath ) throws Exception{
      rarReader = new RarReader( this );
      rarReader.reset();
      
      targetDir = targetPath;
      for (int i=0; i<entries.size(); i++){
         ArchiveEntry entry = (ArchiveEntry)entries.elementAt(i);
         if (entry.selected == false) continue;

         // show progress
         int itemIndex = listener.append( entry.getName(), null );
         extractEntry(entry);
         cancelled = listener.breakRequested;
         if (cancelled)
            return;
         listener.set(itemIndex, entry.getName()+" - OK", null);
      }
   }





   /**
    * Extract one entry.
    */
   void extractEntry( ArchiveEntry entry ) throws Exception{
      // create output file and stream, creating all needed directories
      this.currentFile = openEntryFile( targetDir, entry.getName() );
      if (currentFile != null){
         output = currentFile.output;
         archive.seek((int)entry.getOffset());
         rarReader.unpackSize = (int)entry.getSize();
         int toRead = (int)entry.getSize();

         // check if file is really compressed, or just stored
         if (toRead == (int)entry.getCompressedSize() || toRead <= 0){
            // uncompressed data stored
         	while (toRead > 0){
         		int sz = (toRead >= copyBuffer.length) ? copyBuffer.length : toRead;
         		
         		archive.read( copyBuffer, 0, sz);
               output.write(copyBuffer, 0, sz);
               toRead -= sz;
         	}
         }
         else{
            rarReader.unpackEntry( entry.unpVersion, (entry.flags & 0x10) != 0 );
         }
         
         try{ currentFile.closeStreams(); }catch(IOException e){ }
      }
   }





   /** decodes CP1251 string in buffer with range off..off+len */
   static String decodeName( byte[] buf, int off, int len ){
      char[] chars = new char[len];
      for (int i=0; i<len; i++){
         byte c = buf[off+i];
         // Bytes 0xC0..0xFF map to U+0410..U+044F, with 0xA8 and 0xB8 giving the two special
         // letters.
         chars[i] = (char)((c < 0) ?
                           (c == -88) ? 0x0401 :   // 0xA8
                           (c == -72) ? 0x0451 :   // 0xB8
                           (0x0400 | (c & 0x7f) - 0x0030) :
                           c);
      }
      return new String(chars);
   }



   AbstractFile openEntryFile( String targetPath, String archName ){
      int pos = 0;

      // remove directories if required by settings
      String strippedName = archName;
      // Default here is true, as in the ZIP path and the form.
      if (Settings.getBoolean( 13, true )){   // unzip: ignore file path
         int v = archName.lastIndexOf('/');   // search last '/' delimiter
         if (v>=0) strippedName = archName.substring(v+1);
      }

      // entries referring to folders above the target path are not extracted
      if (hasParentReference(strippedName))
         return null;

      // creates all needed directories.
      try{
         // Creates each prefix ending in '/', e.g. "a/b/c" creates "a/" then "a/b/".
         while ((pos = strippedName.indexOf('/', pos) + 1) > 0) {
            currentFile = AbstractFile.create(targetPath + strippedName.substring(0, pos));
            currentFile.ensureDirectory();
         }

         // now file's parent dirs exists.
         currentFile = AbstractFile.create(targetPath + strippedName);
         currentFile.createOutput();
      }catch(IOException e){
         return null;
      }

      return currentFile;
   }



   /** checks whether the name contains a ".." path segment */
   private static boolean hasParentReference( String name ){
      int start = 0;
      int len = name.length();
      for (int i=0; i<=len; i++){
         if (i == len || name.charAt(i) == '/' || name.charAt(i) == '\\'){
            if (i - start == 2 && name.charAt(start) == '.' && name.charAt(start+1) == '.')
               return true;
            start = i + 1;
         }
      }
      return false;
   }

}
