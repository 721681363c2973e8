/*
 * Checks that Crc32, once its table is built, gives the well-known CRC-32 check value for the
 * ASCII digits 123456789.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.file.Crc32;

/** The standard CRC-32. */
public class CrcTest {

   @Test
   public void checkValueOf123456789() throws Exception {
      Crc32.buildTable();
      Crc32 crc = new Crc32();
      crc.update("123456789".getBytes("US-ASCII"));
      assertEquals(0xCBF43926, crc.getValue());
   }
}
