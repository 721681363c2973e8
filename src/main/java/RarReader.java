import java.io.IOException;

import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.BlockHeader;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.unpack.ComprDataIO;
import com.github.junrar.unpack.Unpack;

/**
 * RAR decoder of RarArchive: junrar's Unpack (versions 15, 20, 26, 29) reading packed data through
 * RarArchive.readData and writing unpacked data through RarArchive.writeOutput. One decoder
 * serves all entries of one extraction, so solid entries decode in order.
 */
public class RarReader extends ComprDataIO{
   /** buffer readData fills with packed data */
   byte[]   inputBuffer;
   /** buffer writeOutput writes from */
   byte[]   outputBuffer;
   /** unpacked size of the current entry */
   int      unpackSize;

   private RarArchive rar;
   private Unpack     unpack;
   /** RarArchive copies stored entries itself, so the decoder is only told of packed ones */
   private FileHeader packedHeader;



   public RarReader( RarArchive rar ) throws Exception{
      // Reading and writing are routed through rar by unpRead and unpWrite below, so no archive is
      // passed up.
      super(null);
      this.rar = rar;
      // a file block (type 0x74) named "x", packed with method 0x33: all that doUnpack asks of it
      byte[] header = new byte[32];
      header[14] = 0x33;   // method
      header[15] = 1;      // name length
      header[21] = 'x';    // name
      packedHeader = new FileHeader(new BlockHeader(new BaseBlock(new byte[]{ 0, 0, 0x74, 0, 0, 0, 0 }), new byte[4]), header);
   }


   public void reset(){
      // A fresh Unpack starts with empty state. Call this once per extraction and not between
      // entries, or solid entries lose the data of the ones before.
      unpack = new Unpack(this);
      unpack.init(null);
   }


   /** unpacks the current entry whole */
   public void unpackEntry( int unpVersion, boolean solid ) throws Exception{
      // unpackSize must be set for each entry before this call; it bounds how much doUnpack
      // writes.
      unpack.setDestSize(unpackSize);
      unpack.doUnpack(unpVersion, solid);
   }


   public int unpRead( byte[] addr, int offset, int count ){
      // readData fills inputBuffer, so it must point at Unpack's buffer before the call.
      inputBuffer = addr;
      return rar.readData(offset, count);
   }


   public void unpWrite( byte[] addr, int offset, int count ) throws IOException{
      // writeOutput reads from outputBuffer, so the field is set first.
      outputBuffer = addr;
      rar.writeOutput(offset, count);
   }


   public FileHeader getSubHeader(){
      return packedHeader;
   }
}
