package lib.archive.entry;

/**
 * One file of an archive: its name, sizes, where its data starts and how it is packed.
 */
public class ArchiveEntry{
   private String name;
   private long   size;
   private long   compressedSize;
   private long   offset;
   private int    method;

   /** RAR: version needed to unpack */
   public int     unpVersion;
   /** RAR: header flags, 0x10 for a solid entry */
   public int     flags;
   /** ticked in the archive list for extraction */
   public boolean selected;



   /**
    * Sizes, offset and method stay 0 until the archive reader sets them.
    */
   public ArchiveEntry( String name ){
      this.name = name;
   }

   public String getName(){
      return name;
   }

   public long getSize(){
      return size;
   }

   public void setSize( long size ){
      this.size = size;
   }

   public long getCompressedSize(){
      return compressedSize;
   }

   public void setCompressedSize( long compressedSize ){
      this.compressedSize = compressedSize;
   }

   public long getOffset(){
      return offset;
   }

   public void setOffset( long offset ){
      this.offset = offset;
   }

   public int getMethod(){
      return method;
   }

   public void setMethod( int method ){
      this.method = method;
   }
}
