/*
 * Checks the browser the midlet shows when it starts: the first listing, moving between folders
 * and drives, the Path prompt, Rename, Delete and Info. setUp writes two files and two folders
 * under Phone.root, where docs exists only because of the file written into it, then starts the
 * midlet in English. Prompts are found by their title and used as TextBoxes, whose text a test
 * reads or sets before pressing OK or Cancel.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** The file browser as the midlet starts it. */
public class BrowserTest {
   File notes;

   @Before
   public void setUp() throws Exception {
      Phone.clean();
      notes = Phone.write(new File(Phone.root, "notes.txt"), "hello\n");
      Phone.write(new File(Phone.root, "a.zip"), "not a zip");
      Phone.write(new File(Phone.root, "docs/readme.txt"), "read me");
      new File(Phone.root, "music").mkdirs();
      Phone.start("en");
   }

   @Test
   public void startShowsFirstRootFoldersFirstWithIcons() {
      List list = Phone.list();
      String[] items = Phone.items();
      assertEquals("/root1/", list.getTitle());
      // Folders come first and files after; sets are compared because the order within each group
      // is not checked.
      assertEquals(set("docs", "music"), set(items[0], items[1]));
      assertEquals(set("notes.txt", "a.zip"), set(items[2], items[3]));
      // Both folders share one icon, the text file's icon differs from the folder icon, and the
      // ZIP's differs from the text file's.
      assertSame(list.getImage(0), list.getImage(1));
      assertNotSame(list.getImage(0), list.getImage(2));
      assertNotSame(list.getImage(2), list.getImage(3));
   }

   @Test
   public void selectOpensFolderBackGoesUpAndAtRootSwitchesDrive() {
      // A folder made directly in Phone.filesystem appears as the second drive "/card/".
      new File(Phone.filesystem, "card").mkdirs();
      Phone.choose("docs");
      waitForTitle("/root1/docs/");
      assertArrayEquals(new String[] { "readme.txt" }, Phone.items());
      Phone.command("Back");
      waitForTitle("/root1/");
      // Back at the top of a drive shows the drive list instead of a parent folder.
      Phone.command("Back");
      waitForTitle("Select drive");
      Phone.choose("/card/");
      waitForTitle("/card/");
      assertSame(midlet.browser, Phone.current());
   }

   @Test
   public void pathOkShowsTypedFolderCancelKeepsList() {
      Phone.command("Path");
      // The prompt starts with the current path.
      assertEquals("/root1/", prompt("Set Path").getString());
      Phone.command("Cancel");
      waitForTitle("/root1/");
      Phone.command("Path");
      prompt("Set Path").setString("/root1/docs/");
      Phone.command("OK");
      waitForTitle("/root1/docs/");
      assertArrayEquals(new String[] { "readme.txt" }, Phone.items());
   }

   @Test
   public void renameRenamesOnDiskAndInList() throws Exception {
      Phone.highlight("notes.txt");
      Phone.menu("Rename");
      TextBox box = prompt("Rename file' notes.txt'");
      assertEquals("notes.txt", box.getString());
      box.setString("memo.txt");
      Phone.command("OK");
      Phone.waitForBrowser();
      // The list is refreshed after the rename, so the test waits for the new name rather than
      // reading it at once.
      Phone.waitFor(() -> set(Phone.items()).contains("memo.txt"));
      assertFalse(set(Phone.items()).contains("notes.txt"));
      assertFalse(notes.exists());
      assertEquals("hello\n", Phone.read(new File(Phone.root, "memo.txt")));
      Phone.menu("Rename");
      // docs is already taken by a folder, so this rename must fail.
      prompt("Rename file' memo.txt'").setString("docs");
      Phone.command("OK");
      Phone.waitForBrowser();
      Phone.settle();
      assertTrue("a failed rename keeps the name", set(Phone.items()).contains("memo.txt"));
   }

   @Test
   public void deleteOkDeletesFileAndLineCancelKeepsBoth() {
      Phone.highlight("notes.txt");
      Phone.command("Delete");
      prompt("Confirm");
      Phone.command("Cancel");
      waitForTitle("/root1/");
      assertTrue(notes.exists());
      Phone.highlight("notes.txt");
      Phone.command("Delete");
      prompt("Confirm");
      Phone.command("OK");
      // The list drops from four lines to three once the file is gone.
      Phone.waitFor(() -> Phone.items().length == 3);
      assertFalse(set(Phone.items()).contains("notes.txt"));
      assertFalse(notes.exists());
   }

   @Test
   public void infoShowsSizeTotalAndAvailableAndClosesTheFile() {
      Phone.highlight("notes.txt");
      Phone.command("Info");
      String text = prompt("Info:notes.txt").getString();
      // "hello\n" is 6 bytes, so the text starts "Size:6"; Total must equal the root's total
      // space, and Available is not compared because it can change.
      assertTrue(text, text.startsWith("Size:6\nTotal:" + Phone.root.getTotalSpace() + "\nAvailable:"));
      // Info must close the file after reading its sizes.
      assertFalse(Phone.isOpen(notes));
      Phone.command("OK");
      waitForTitle("/root1/");
   }

   static HashSet<String> set(String... items) {
      return new HashSet<String>(Arrays.asList(items));
   }

   static void waitForTitle(String title) {
      Phone.waitFor(() -> title.equals(Phone.current().getTitle()));
   }

   /**
    * Waits for the title first, so the cast applies to the prompt and not to the screen before it.
    */
   static TextBox prompt(String title) {
      waitForTitle(title);
      return (TextBox) Phone.current();
   }

}
