/*
 * Drives the midlet end to end through the Phone helper. Each test writes archives under
 * Phone.root, starts in English, chooses an archive in the browser, ticks entries with "Select
 * all", runs Extract and checks the files that were written. setUp clears the phone and writes
 * t.zip, which holds a file, a folder entry and a file inside that folder. The RAR tests copy
 * prepared archives from the shared testdata folder. Each command that changes the screen is
 * followed by a wait for the expected screen, alert or list line.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Archives chosen in the browser, listed and extracted. */
public class ArchiveTest {
   static final File testdata = new File("../shared/testdata");

   @Before
   public void setUp() throws Exception {
      Phone.clean();
      Phone.write(new File(Phone.root, "t.zip"), Phone.zip("!a.txt=alpha", "dir/=", "dir/b.txt=beta beta beta beta"));
   }

   @Test
   public void zipListsItsFilesBrokenZipGivesErrorOtherFilesStay() throws Exception {
      Phone.write(new File(Phone.root, "bad.zip"), "not a zip");
      Phone.write(new File(Phone.root, "notes.txt"), "hello");
      Phone.start("en");
      Phone.choose("notes.txt");
      // A file whose extension is not in the archive list leaves the browser showing.
      assertSame(midlet.browser, Phone.current());
      Phone.choose("bad.zip");
      assertTrue(Phone.alert("Error").contains("not a zip file"));
      Phone.command("OK");
      Phone.waitFor(() -> Phone.current() == midlet.browser);
      open("t.zip");
      assertTrue(Phone.current().getTitle().endsWith("/root1/t.zip"));
      // The folder entry "dir/" is left out of the list, and the file inside it is listed with its
      // folder.
      assertArrayEquals(new String[] { "a.txt", "dir/b.txt" }, Phone.items());
   }

   @Test
   public void extractWritesTickedFilesFlatIntoBrowserFolder() throws Exception {
      Phone.start("en");
      open("t.zip");
      extractAll();
      assertEquals("alpha", Phone.read(new File(Phone.root, "a.txt")));
      // With default settings entries are written flat, so dir/b.txt lands in the browser folder
      // as b.txt.
      assertEquals("beta beta beta beta", Phone.read(new File(Phone.root, "b.txt")));
   }

   @Test
   public void zipGifOpensAndExtractsAsItsZipAlsoBeyondTheBuffer() throws Exception {
      char[] big = new char[450000];
      // 7 and 26 share no factor, so (i*7)%26 visits all 26 letters in every run of 26: a, h, o,
      // v, c and so on; 450000 of them make one large entry.
      for (int i = 0; i < big.length; i++)
         big[i] = (char) ('a' + i * 7 % 26);
      byte[] zip = Phone.zip("!big.txt=" + new String(big), "c.txt=gamma gamma gamma");
      // A few GIF header bytes go in front of the ZIP, so the archive has to be found with other
      // data ahead of it.
      byte[] gif = "GIF89a\1\0\1\0\0\0\0;XMFD".getBytes("ISO-8859-1");
      byte[] data = new byte[gif.length + zip.length];
      System.arraycopy(gif, 0, data, 0, gif.length);
      System.arraycopy(zip, 0, data, gif.length, zip.length);
      Phone.write(new File(Phone.root, "p.zip.gif"), data);
      Phone.start("en");
      open("p.zip.gif");
      extractAll();
      assertEquals("gamma gamma gamma", Phone.read(new File(Phone.root, "c.txt")));
      assertEquals(new String(big), Phone.read(new File(Phone.root, "big.txt")));
   }

   @Test
   public void zipEntryShorterThanItsSizeGivesError() throws Exception {
      byte[] zip = Phone.zip("long.txt=" + new String(new char[5000]));
      // lastIndexOf finds the central directory record of the one entry.
      int central = new String(zip, "ISO-8859-1").lastIndexOf("PK\1\2");
      // The uncompressed size is the little-endian field at offset 24, so bumping byte 25 turns
      // 5000 into 5256, more than the entry's data holds.
      zip[central + 25]++;   // uncompressed size + 256
      Phone.write(new File(Phone.root, "short.zip"), zip);
      Phone.start("en");
      open("short.zip");
      Phone.command("Select all");
      Phone.command("Extract");
      assertTrue(Phone.alert("Error").contains("Not enought compressed data"));
   }

   @Test
   public void extractToWritesIntoChosenFolder() throws Exception {
      new File(Phone.root, "docs").mkdirs();
      Phone.start("en");
      open("t.zip");
      Phone.command("Select all");
      Phone.menu("Extract to");
      // The folder chooser is a second FileBrowser, told apart from the main one by identity.
      Phone.waitFor(() -> Phone.current() instanceof app.file.FileBrowser && Phone.current() != midlet.browser);
      Phone.highlight("docs");
      Phone.command("Select folder");
      Phone.alert("Complete");
      Phone.command("OK");
      Phone.waitFor(() -> Phone.current() instanceof ArchiveListScreen);
      assertEquals("alpha", Phone.read(new File(Phone.root, "docs/a.txt")));
      // Nothing is written to the browser folder when a target folder is chosen.
      assertFalse(new File(Phone.root, "a.txt").exists());
   }

   @Test
   public void breakStopsExtractionAfterCurrentFileBackStopsAndCloses() throws Exception {
      // 300 small entries make the extraction long enough to press Break while it is running.
      String[] entries = new String[300];
      for (int i = 0; i < entries.length; i++)
         entries[i] = "!f" + i + "=" + i;
      Phone.write(new File(Phone.root, "many.zip"), Phone.zip(entries));
      Phone.start("en");
      open("many.zip");
      Phone.command("Select all");
      Phone.command("Extract");
      ArchiveListScreen screen = (ArchiveListScreen) Phone.current();
      // Break is sent only after the first line ends in " - OK", so at least one file is written
      // before it.
      Phone.waitFor(() -> screen.size() > 0 && screen.getString(0).endsWith(" - OK"));
      Phone.command("Break");
      Phone.alert("Complete");
      // Counts the files in Phone.root minus one for many.zip itself; Break must leave some, but
      // not all 300, written.
      int written = new File(Phone.root, "f0").getParentFile().list().length - 1;
      assertTrue("written: " + written, written > 0 && written < entries.length);
      Phone.command("OK");
      Phone.command("Select all");
      Phone.command("Extract");
      Phone.waitFor(() -> screen.size() > 0 && screen.getString(0).endsWith(" - OK"));
      // Back during a second extraction must stop it, close many.zip and return to the browser
      // with no error; settle lets any late screen change happen before the check.
      Phone.command("Back");
      Phone.waitFor(() -> !Phone.isOpen(new File(Phone.root, "many.zip")));
      Phone.settle();
      assertSame("Back stops the extraction with no error", midlet.browser, Phone.current());
   }

   @Test
   public void backShowsBrowserRefreshed() throws Exception {
      Phone.start("en");
      open("t.zip");
      extractAll();
      Phone.command("OK");
      Phone.waitFor(() -> Phone.current() instanceof ArchiveListScreen);
      Phone.command("Back");
      Phone.waitFor(() -> Phone.current() == midlet.browser);
      // After Back the browser is listed again, so the two extracted files show next to t.zip.
      assertEquals(BrowserTest.set("t.zip", "a.txt", "b.txt"), BrowserTest.set(Phone.items()));
      assertFalse(Phone.isOpen(new File(Phone.root, "t.zip")));
   }

   @Test
   public void rarStoredEntriesExtract() throws Exception {
      extractRar("rar4.rar");
      assertEquals("file1\r\n", Phone.read(new File(Phone.root, "FILE1.TXT")));
      assertEquals("file2\r\n", Phone.read(new File(Phone.root, "FILE2.TXT")));
   }

   @Test
   public void rarCompressedEntryExtractsFlat() throws Exception {
      extractRar("test.rar");
      assertEquals("baz\n", Phone.read(new File(Phone.root, "bar.txt")));
      // Only bar.txt is written, with no foo folder, because extraction is flat by default.
      assertFalse("the folder entry is no file", new File(Phone.root, "foo").exists());
   }

   @Test
   public void rarSolidEntriesExtractInOrder() throws Exception {
      // All nine files must match, which holds only when the solid entries are decoded in archive
      // order.
      extractRar("rar4-solid.rar");
      for (int i = 1; i <= 9; i++)
         assertEquals("file" + i + "\n", Phone.read(new File(Phone.root, "file" + i + ".txt")));
   }

   static void extractRar(String name) throws Exception {
      copyTestdata(name);
      Phone.start("en");
      open(name);
      extractAll();
   }

   static void copyTestdata(String name) throws Exception {
      Phone.write(new File(Phone.root, name), Files.readAllBytes(new File(testdata, name).toPath()));
   }

   static void open(String name) {
      Phone.choose(name);
      Phone.waitFor(() -> Phone.current() instanceof ArchiveListScreen);
   }

   /** Select all, then Extract, and waits for the end */
   static void extractAll() {
      Phone.command("Select all");
      Phone.command("Extract");
      // The Complete alert is waited for but not dismissed; callers press OK when they need the
      // list screen again.
      Phone.alert("Complete");
   }
}
