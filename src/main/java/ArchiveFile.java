import java.util.Vector;

import lib.archive.entry.ArchiveEntry;

/**
 * Base class for .ZIP, .RAR and other archive files
 */
public class ArchiveFile{
   /** Archive's file full name */
   public String path;
   
   /**
    * Shared buffered reader used by subclasses for all parsing and extraction.
    */
   protected PreBufferedFile archive;
   protected byte[] signatureBuffer = new byte[4];
   
   /** Vector of ArchiveEntry, entries of this archive */
   public Vector entries = new Vector();



   public ArchiveFile( String fileName ) throws Exception{
      path = fileName;
      
      // open archive file
      archive = new PreBufferedFile( fileName );

      // Called from the constructor, so subclasses parse before their own field initialisers run.
      parseEntries();
   }
   
   
   
   // READ ENTRIES
   
   protected void parseEntries() throws Exception{
   }


   public void extractAll( ArchiveListScreen listener, String targetPath ) throws Exception{
   }
   
   
   
   public ArchiveEntry findEntry( String name ){
   	  for (int i=0; i<entries.size(); i++){
   	  	 ArchiveEntry e = (ArchiveEntry)entries.elementAt(i);
   	  	 // Compares references, not text; matches only when the same String object is passed in.
   	  	 if (e.getName() == name)
   	  	    return e;
   	  }
   	  return null;
   }

}
