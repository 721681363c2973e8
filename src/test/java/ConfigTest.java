/*
 * Checks the config form opened by the Config command: how its options change extraction, which
 * files open, and what a later start sees; it also checks that Exit ends the MIDlet. setUp writes
 * t.zip with one file inside a folder and makes a docs folder. Tests that check kept settings pass
 * "--rms", "file" on both starts and end the first start with Exit, which saves the settings
 * before the MIDlet goes.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The config form, settings kept from one start to the next, the language, Exit. */
public class ConfigTest {

   @Before
   public void setUp() throws Exception {
      Phone.clean();
      Phone.write(new File(Phone.root, "t.zip"), Phone.zip("dir/b.txt=beta"));
      new File(Phone.root, "docs").mkdirs();
   }

   @Test
   public void okKeepsUnzipPathOptionForZipAndRarCancelDropsIt() throws Exception {
      ArchiveTest.copyTestdata("test.rar");
      Phone.start("en");
      // Option 1 is unticked and then Cancel is pressed, so when the form is opened again the
      // option must still be ticked.
      form().optionsGroup.setSelectedIndex(1, false);
      Phone.command("Cancel");
      Phone.waitForBrowser();
      ConfigForm form = form();
      assertTrue(form.optionsGroup.isSelected(1));
      form.optionsGroup.setSelectedIndex(1, false);
      Phone.command("OK");
      Phone.waitForBrowser();
      ArchiveTest.open("t.zip");
      ArchiveTest.extractAll();
      // With option 1 unticked after OK, entries keep their folders: dir/b.txt here, and
      // foo/bar.txt from test.rar below.
      assertEquals("beta", Phone.read(new File(Phone.root, "dir/b.txt")));
      Phone.command("OK");
      Phone.waitFor(() -> Phone.current() instanceof ArchiveListScreen);
      Phone.command("Back");
      Phone.waitForBrowser();
      ArchiveTest.open("test.rar");
      ArchiveTest.extractAll();
      assertEquals("baz\n", Phone.read(new File(Phone.root, "foo/bar.txt")));
   }

   @Test
   public void extensionListDecidesWhatOpens() throws Exception {
      ArchiveTest.copyTestdata("test.rar");
      Phone.start("en");
      // With the list set to ".rar" alone, choosing t.zip leaves the browser showing, while
      // test.rar still opens.
      form().extensionsField.setString(".rar");
      Phone.command("OK");
      Phone.waitForBrowser();
      Phone.choose("t.zip");
      assertSame(midlet.browser, Phone.current());
      ArchiveTest.open("test.rar");
   }

   @Test
   public void exitSavesSettingsAndNextStartHasThem() {
      Phone.start("en", "--rms", "file");
      ConfigForm form = form();
      form.optionsGroup.setSelectedIndex(0, false);
      form.zipLevelField.setString("3");
      form.extensionsField.setString(".zip");
      Phone.command("OK");
      Phone.waitForBrowser();
      Phone.choose("docs");
      exit();
      Phone.start("en", "--rms", "file");
      // The path is saved by default, so the next start opens in docs.
      assertEquals("/root1/docs/", Phone.current().getTitle());
      form = form();
      boolean[] flags = new boolean[4];
      form.optionsGroup.getSelectedFlags(flags);
      // Only option 0, unticked before OK, is off; the other three keep their default ticks.
      assertArrayEquals(new boolean[] { false, true, true, true }, flags);
      assertEquals("3", form.zipLevelField.getString());
      assertEquals(".zip", form.extensionsField.getString());
   }

   @Test
   public void savePathOffOpensFirstRootNextStart() {
      Phone.start("en", "--rms", "file");
      // With option 2 unticked the path is not saved on exit, so the next start opens the first
      // root.
      form().optionsGroup.setSelectedIndex(2, false);
      Phone.command("OK");
      Phone.waitForBrowser();
      Phone.choose("docs");
      exit();
      Phone.start("en", "--rms", "file");
      assertEquals("/root1/", Phone.current().getTitle());
   }

   @Test
   public void useLocaleGivesPhoneLanguageOrEnglish() {
      // Started with "ru", the commands and titles are Russian, as the Rename, Config and Exit
      // names below show.
      Phone.start("ru", "--rms", "file");
      Phone.highlight("docs");
      Phone.command("Переименовать");
      assertEquals("Переименовать файл' docs'", Phone.current().getTitle());
      Phone.command("Cancel");
      Phone.waitForBrowser();
      Phone.command("Настройки");
      Phone.waitFor(() -> Phone.current() instanceof ConfigForm);
      assertEquals("Настройки", Phone.current().getTitle());
      ((ConfigForm) Phone.current()).optionsGroup.setSelectedIndex(3, false);
      Phone.command("OK");
      Phone.waitForBrowser();
      Phone.command("Выход");
      Phone.start("ru", "--rms", "file");
      assertEquals("Config", form().getTitle());
   }

   /** opens the config form from the browser */
   static ConfigForm form() {
      // Sent from the browser, whose command listener is the midlet.
      Phone.command("Config");
      Phone.waitFor(() -> Phone.current() instanceof ConfigForm);
      return (ConfigForm) Phone.current();
   }

   /** Exit from the browser; waits for the MIDlet to end */
   static void exit() {
      MIDlet running = MIDletBridge.getCurrentMIDlet();
      Phone.command("Exit");
      // Exit ends with notifyDestroyed, after which the bridge reports a different current MIDlet.
      Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != running);
   }
}
