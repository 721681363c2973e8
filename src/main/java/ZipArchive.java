import app.file.AbstractFile;
import app.file.Settings;
import app.util.zip.inflate.Inflater;
import lib.archive.entry.ArchiveEntry;

/**
 * ZIP archive
 */
public class ZipArchive extends ArchiveFile{
   private static final int CENTRAL_SIG        = 0x02014b50;
   private static final int CENTRAL_HEADER_LENGTH = 46;
   private static final int END_SIG            = 0x06054b50;
   private static final int END_HEADER_LENGTH  = 22;
   private static final int LOCAL_SIG          = 0x04034b50;
   private static         int MAX_BUFFER       = 400000;
      
   ArchiveListScreen listener;
   int     listIndex;
   int     remainingChunks;
   String  currentName;
   

   public ZipArchive( String fileName ) throws Exception{
   	super( fileName );
   }
   
   
   
   // READ ENTRIES
   
   protected void parseEntries() throws Exception{
      try{
         // search end of central directory record
         int p = archive.length - END_HEADER_LENGTH;
         // Scans backwards from the last possible record start, at most 256 bytes, so archive
         // comments longer than that are not found.
         do{
            if (p < archive.length - END_HEADER_LENGTH - 256)
               throw new Exception("central directory not found, probably not a zip file");
            archive.seek(p--);
         }while (readInt() != END_SIG);

         // end signature found, p is one byte before it
         p += 1 + 4 + 6;    // 4 for signature; 6 for disk numbers and entries on this disk
         archive.seek(p);

         // get total number of entries in central directory
         int num_entries = readShort();
         // Skips total entries (2) and central directory size (4) to reach the directory offset.
         p += 2 + 2 + 2;
         archive.seek(p);

         // get offset of central directory structure
         int central_directory_offset = readInt();

         // move to central directory
         p = central_directory_offset;
         archive.seek(p);

         // loop through central directory structure
         while (num_entries-->0){
            if (readInt() != CENTRAL_SIG)
               throw new Exception("Wrong Central Directory signature");
            // Skips signature, version made by, version needed and flags to reach the method
            // field.
            p += 4 + 2 + 2 + 2;      // 2 bytes version, 2 bytes version needed, 2 bytes flags
            archive.seek(p);

            // get compression method
            int e_method = readShort();
            p += 2 + 4;   // 4 bytes file modification time
            archive.seek(p);

            readInt();   // crc32
            int e_cSize = readInt();
            int e_uncSize = readInt();
            int e_fileNameLength = readShort();
            int e_extraFieldLength = readShort();
            int e_fileCommentLength = readShort();
            // Advances p past the 46-byte fixed header up to the local header offset field.
            p += 4 + 4 + 4 + 2 + 2 + 2 + 2 + 2 + 4;   // 2 bytes disk number start; 2 byte internal attrib; 4 bytes extrernal attrib
            archive.seek(p);
            int e_offset = readInt();

            p += 4;
            // Names longer than 255 bytes are treated as a corrupt directory and stop parsing.
            if (e_fileNameLength > 255)
               throw new Exception("invalid FileNameLength");
            byte[] fName = new byte[e_fileNameLength];
            archive.read( fName, 0, e_fileNameLength);

            //here skip extra field
            p += e_fileNameLength + e_extraFieldLength + e_fileCommentLength;
            archive.seek(p);

            //do conversion from DOS CP866 to Unicode
            StringBuffer decodedName = new StringBuffer();

            int i;
            for (i=0; i<fName.length; i++){
               // Bytes 0x80..0xDF map to U+0410..U+045F and 0xE0..0xFF to U+0440..U+045F, e.g.
               // 0x80 -> U+0410.
               int c = 0x0000ff & fName[i];
               if (c > 0x7f){
                  if ( c >= 0xE0 )   // 0xE0.. -> 0x440..
                     c += 0x0440 - 0xE0;
                  else               // 0x80..0xDF -> 0x410..
                     c += 0x0410 - 0x80;
               }
               decodedName.append((char)c);
            }

            // skip directories
            if ((e_fileNameLength>0)&&(decodedName.charAt(e_fileNameLength-1)!='/')){
               // create entry object
               ArchiveEntry entry = new ArchiveEntry(decodedName.toString());
               entry.setSize(e_uncSize);
               entry.setCompressedSize( e_cSize);
               entry.setMethod( e_method );
               entry.setOffset( e_offset );

               // add entry to list
               entries.addElement( entry );
            }
         }
      }catch(Exception e){
         throw new Exception("TZipFile.ReadEntries:"+e.getMessage());
      }
   }





   public int readInt() throws Exception{
      signatureBuffer[0] = 0;
      signatureBuffer[1] = 0;
      signatureBuffer[2] = 0;
      signatureBuffer[3] = 0;
      archive.read( signatureBuffer, 0, 4 );
      // Little-endian assembly, e.g. bytes 50 4B 03 04 give 0x04034B50; bytes not filled by a
      // short read stay 0.
      return ((0x000000ff) & signatureBuffer[0]) +
         ((0x000000ff & signatureBuffer[1]) << 8) +
         ((0x000000ff & signatureBuffer[2]) << 16) +
         ((0x000000ff & signatureBuffer[3]) << 24);
   }
   
   
   
   public int readShort() throws Exception{
      signatureBuffer[0] = 0;
      signatureBuffer[1] = 0;
      archive.read( signatureBuffer, 0, 2 );
      return (0x000000ff & signatureBuffer[0]) +
         ((0x000000ff & signatureBuffer[1]) << 8);
   }





   /**
    * Move to signaure, seek signature, read it, read compression method
    * @param entry ArchiveEntry -
    * @return int - position of the entry's data
    * @exception Exception -
    */
   private final int checkLocalHeader( ArchiveEntry entry ) throws Exception{
       // Rejects entries whose data would run past the end of file before any seeking.
       if (entry.getOffset()+entry.getCompressedSize() > archive.length)
           throw new Exception("Not enought compressed data");

       // seek signature
       archive.seek((int)entry.getOffset());

       if (readInt() != LOCAL_SIG)
           throw new Exception("invalid local signature");
       int pos = (int)entry.getOffset() + 4 + 2 + 2;
       archive.seek(pos);

       // compare compression method from central directory and local header
       if (entry.getMethod() != readShort())
           throw new Exception("compression metod mismatch");

       // skip modification date, crc32: 4 + 8
       pos += 6 + 12;
       archive.seek(pos);

       // compare filename length from central directory and local header
       int fileNameLength = readShort();
       // Compares the byte count with the decoded name's char count; one byte maps to one char, so
       // they agree.
       if (entry.getName().length() != fileNameLength) {
           throw new Exception("filename length mismatch");
       }

       // read extra field length
       int extraFieldLength = readShort();

       pos += 2 + 2 + fileNameLength + extraFieldLength;
       return pos;
   }
   





   // EXTRACT
   /**
    * Extract the entry denoated by "entry" to the file "targetPath".
    * @param entry entry to extract
    */
   public void extractEntry( ArchiveEntry entry, String targetPath ) throws Exception{
      // check heap size
      if (Runtime.getRuntime().totalMemory() < 250000)
         return;


      int k, o;
      AbstractFile d = AbstractFile.create(targetPath); //open output file
      d.createOutput();

      // move to entry data
      archive.seek( checkLocalHeader( entry ) );

      k = (int)entry.getSize();
      byte[] compressed = new byte[50000];
      byte[] decompressed = new byte[50000];
      // Counter shown in the progress line, e.g. 120000 bytes / 50000 gives 2.
      remainingChunks = k/decompressed.length;

      if (entry.getMethod() == 0){
         //stored, copied through the buffer
         while (k > 0){
            o = (k > compressed.length) ? compressed.length : k;
            archive.read( compressed, 0, o );
            d.output.write(compressed, 0, o);
            k -= o;
         }
      }
      else{
         //deflated
         Inflater zInflater = new Inflater( true ); //skip zip header
         zInflater.start();

         int toRead = (int)entry.getCompressedSize();
         int readen;

         // Loops until the expected uncompressed size has been written
         while (k > 0){
            // need to set input of inflater
            if (zInflater.needsInput()){
               readen = toRead;
               if (readen >= compressed.length)
                  readen = compressed.length;

               archive.read( compressed, 0, readen );
               zInflater.setInput( compressed, 0, readen );
               toRead -= readen;
            }  //if needsInput
            //else - we still have enought decompressed data

            //read decompressed data if needed
            o = zInflater.inflate( decompressed, 0, decompressed.length);
            if (o>0){
               d.output.write(decompressed, 0, o);
               d.output.flush();
               
               //show progress
               listener.set(listIndex, currentName+" - "+(remainingChunks--), null);
               // On break the output file is closed, partly written.
               if (listener.breakRequested){
                  d.closeStreams();
                  return;
               }

               k -= o;
            }
            // a stream that ends, or runs out of data, before the entry's size
            else if (zInflater.finished() || (zInflater.needsInput() && toRead == 0)){
               d.closeStreams();
               throw new Exception("Not enought compressed data");
            }
         }
      }

      d.closeStreams();
   }



   /**
    * Extract all selected entries within archive
    */
   public void extractAll( ArchiveListScreen listener, String targetPath ) throws Exception{
      this.listener = listener;
      int v;

      for (int i=0; i<entries.size(); i++){
         ArchiveEntry entry = (ArchiveEntry)entries.elementAt(i);
         if (entry.selected){
            // remove directories if any
            currentName = entry.getName();

            // Default here is true, matching the form's default.
            boolean ignorePath = Settings.getBoolean( 13, true );   // unzip: ignore file path
            if (ignorePath){
               v = currentName.lastIndexOf('/');   // search last '/' delimiter
               // v>0 keeps names starting with '/' unchanged.
               if (v>0)
                  currentName = currentName.substring(v+1);
            }

            // entries referring to folders above the target path are not extracted
            if (!hasParentReference(currentName)){
               if (!ignorePath){
                  // create the directories of the entry path
                  int pos = 0;
                  while ((v = currentName.indexOf('/', pos)) != -1){
                     pos = v + 1;   // search directory delimiter

                     // A leading '/' produces no directory.
                     if (v != 0){
                        String dirName = targetPath + currentName.substring(0, v);

                        if (!AbstractFile.create(dirName).ensureDirectory())
                           System.out.println("mkdir error: "+dirName);
                     }
                  }
               }

               listIndex = listener.append(currentName, null);

               extractEntry( entry, targetPath + currentName );
               
               this.listener.set(listIndex, currentName+" - OK", null);
            }
         }

         // Checked after every entry, selected or not.
         if (this.listener.breakRequested) return;
      }
   }



   /** checks whether the name contains a ".." path segment */
   private static boolean hasParentReference( String name ){
      int start = 0;
      int len = name.length();
      // Runs one past the end so the final segment is tested, e.g. "a/.." returns true.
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
