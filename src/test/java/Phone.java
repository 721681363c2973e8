import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator's headless phone, whose JSR-75 roots are the folders under
 * filesystem/ in a temporary home, and works its screens as a user does: commands by their labels.
 */
class Phone {
   /**
    * Set up before the other fields: tempHome points user.home at a new folder, so the emulator
    * keeps its settings, record stores and roots there.
    */
   static final File home = tempHome();
   static final File emulator = new File(home, ".microemulator");
   static final File filesystem = new File(emulator, "filesystem");
   static final File root = new File(filesystem, "root1");

   private static File tempHome() {
      try {
         File dir = Files.createTempDirectory("phone").toFile();
         System.setProperty("user.home", dir.getPath());
         return dir;
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /** ends the MIDlet as Exit does, then leaves one empty root, root1, and no record stores */
   static void clean() {
      MIDlet running = MIDletBridge.getCurrentMIDlet();
      // Any other MIDlet, or none, is left as it is.
      if (running instanceof midlet) {
         ((midlet) running).destroyApp(true);
         running.notifyDestroyed();
      }
      // Removing all of .microemulator drops the record stores and every root; only root1 comes
      // back, empty.
      delete(emulator);
      root.mkdirs();
   }

   private static void delete(File f) {
      File[] children = f.listFiles();
      // listFiles gives null for a plain file or a missing path; children go first because
      // File.delete leaves a non-empty folder in place.
      if (children != null)
         for (File c : children) delete(c);
      f.delete();
   }

   /** starts the MIDlet with the phone's locale and waits for its browser */
   static void start(String locale, String... options) {
      System.setProperty("microedition.locale", locale);
      MIDlet before = MIDletBridge.getCurrentMIDlet();
      // Three flags, the options, then the MIDlet name last: two options give six slots.
      String[] args = new String[options.length + 4];
      args[0] = "--usesystemclassloader";
      args[1] = "--impl";
      args[2] = "org.microemu.cldc.file.FileSystem";
      System.arraycopy(options, 0, args, 3, options.length);
      args[args.length - 1] = "midlet";
      Headless.main(args);
      // Compares against the MIDlet seen before, so an earlier instance still current doesn't end
      // the wait.
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != before && current() == midlet.browser);
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   static void waitForBrowser() {
      waitFor(() -> current() == midlet.browser);
   }

   static Displayable current() {
      return display().getCurrent();
   }

   static List list() {
      return (List) current();
   }

   /** fires the current screen's command of that label */
   static void command(String label) {
      // Taken before the action, which may switch screens, so the command goes with the screen it
      // was found on.
      Displayable screen = current();
      for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
         Command c = ((CommandUI) e.nextElement()).getCommand();
         if (c.getLabel().equals(label)) {
            display().commandAction(c, screen);
            settle();
            return;
         }
      }
      throw new AssertionError("no command " + label + " on " + screen);
   }

   /** opens the emulator's menu of the current screen and chooses the command of that label there */
   static void menu(String label) {
      Displayable screen = current();
      CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
      // The menu is a screen of its own; choosing before it shows would pick from the old list.
      waitFor(() -> current() != screen);
      choose(label);
   }

   /** highlights the item of the current list */
   static void highlight(String item) {
      List list = list();
      for (int i = 0; i < list.size(); i++)
         if (list.getString(i).equals(item)) {
            list.setSelectedIndex(i, true);
            return;
         }
      throw new AssertionError("no item " + item);
   }

   /** highlights the item of the current list and presses the select key */
   static void choose(String item) {
      highlight(item);
      // -5 is sent as the select key, pressed then released.
      display().keyPressed(-5);
      display().keyReleased(-5);
      settle();
   }

   /** waits until the phone has handled its events so far, and those that they set off */
   static void settle() {
      // Two rounds: the first callback runs after the events queued so far, the second after those
      // they queued.
      for (int i = 0; i < 2; i++) {
         CountDownLatch done = new CountDownLatch(1);
         display().getDisplay().callSerially(done::countDown);
         waitFor(() -> done.getCount() == 0);
      }
   }

   static void waitFor(BooleanSupplier condition) {
      // Ten seconds at most, checked every 5 ms.
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out, showing " + current().getTitle());
         try {
            Thread.sleep(5);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   /** waits for an alert and returns its text */
   static String alert(String title) {
      waitFor(() -> current() instanceof Alert && ((Alert) current()).getTitle().equals(title));
      return ((Alert) current()).getString();
   }

   static String[] items() {
      List list = list();
      String[] items = new String[list.size()];
      for (int i = 0; i < items.length; i++) items[i] = list.getString(i);
      return items;
   }

   static File write(File file, String content) throws IOException {
      return write(file, content.getBytes("UTF-8"));
   }

   static String read(File file) throws IOException {
      return new String(Files.readAllBytes(file.toPath()), "UTF-8");
   }

   /** a zip of "name=content" entries; a name ending in '/' is a folder, one starting with '!' is stored */
   static byte[] zip(String... entries) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ZipOutputStream out = new ZipOutputStream(bytes);
      for (String entry : entries) {
         // The name ends at the first '=', so content may hold '='; an entry without '=' throws.
         String name = entry.substring(0, entry.indexOf('='));
         byte[] data = entry.substring(name.length() + 1).getBytes("UTF-8");
         ZipEntry e = new ZipEntry(name.replace("!", ""));
         // A stored entry needs its size and CRC before putNextEntry, or ZipOutputStream throws.
         if (name.startsWith("!")) {
            CRC32 crc = new CRC32();
            crc.update(data);
            e.setMethod(ZipEntry.STORED);
            e.setSize(data.length);
            e.setCrc(crc.getValue());
         }
         out.putNextEntry(e);
         out.write(data);
         out.closeEntry();
      }
      out.close();
      return bytes.toByteArray();
   }

   /** whether this process holds the file open, as Linux lists it */
   static boolean isOpen(File file) {
      try {
         // Each entry links one open descriptor; its canonical path is the file it points to.
         for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) return true;
         return false;
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   static File write(File file, byte[] data) throws IOException {
      // Missing parent folders are made first.
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), data);
      return file;
   }
}
