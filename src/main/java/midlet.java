/*
 * Sets up the file browser in startApp with Config and Exit commands and hands every other command
 * back to the browser. When a file is chosen whose name matches the configured extension list, it
 * opens the file as a RAR or ZIP archive on a list screen. display, browser and lang are static so
 * that showError and code outside the instance can reach them. On exit the browser's path is
 * stored if that option is on, then the settings are saved.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.file.BrowserCallback;
import app.file.ChoiceList;
import app.file.FileBrowser;
import app.file.Localizer;
import app.file.Settings;

/**
 * Starts the file browser and opens the archives chosen in it.
 */
public class midlet extends MIDlet implements BrowserCallback, CommandListener{
   static Display     display;
   static FileBrowser browser;
   static Localizer   lang;

   Command configCommand;
   Command exitCommand;



   protected void startApp(){
      Settings.initFileSystem(true);
      lang = new Localizer();
      display = Display.getDisplay(this);
      browser = new FileBrowser(display, this, false, false);

      configCommand = new Command(lang.lookup("Config"), Command.SCREEN, 2);
      exitCommand = new Command(lang.lookup("Exit"), Command.EXIT, 2);
      browser.addCommand(configCommand);
      browser.addCommand(exitCommand);
      // the browser's own commands are handed on to it in commandAction
      browser.setCommandListener(this);
      browser.show(true);
   }


   protected void pauseApp(){
   }


   protected void destroyApp( boolean unconditional ){
      if (Settings.getBoolean(11, true))   // save path on exit
         Settings.putString(Settings.keyPath, browser.path);
      Settings.save();
   }


   public void commandAction( Command c, Displayable d ){
      if (c == configCommand){
         display.setCurrent(new ConfigForm());
      }
      else if (c == exitCommand){
         // notifyDestroyed does not call destroyApp, so destroyApp is called first to store the
         // path and save settings.
         destroyApp(true);
         notifyDestroyed();
      }
      else
         browser.commandAction(c, d);
   }


   /** a file chosen in the browser: opens it when its name has one of the archive extensions */
   public void changePath( int requestId, int status, int commandIndex, String path ){
      // Only request 98 with the select status goes on; cancels and any other request are ignored.
      if (requestId != 98 || status != ChoiceList.selectAction)
         return;
      String name = path.substring(path.lastIndexOf('/') + 1);
      // Setting 10 holds the extension list, falling back to ConfigForm.ARCHIVE_EXTENSIONS when it
      // has not been set.
      if (!FileBrowser.containsAnyToken(Settings.getString(10, ConfigForm.ARCHIVE_EXTENSIONS), name))
         return;
      try{
         // Any name not ending in ".rar" goes to ZipArchive, so "p.zip.gif" opens as ZIP; if a
         // constructor throws, its message, for example "not a zip file", is shown as an error.
         ArchiveFile archive = name.endsWith(".rar") ? (ArchiveFile)new RarArchive(path) : new ZipArchive(path);
         display.setCurrent(new ArchiveListScreen("", archive));
      }catch(Exception e){
         showError(e.getMessage());
      }
   }


   static void showError( String message ){
      Alert a = new Alert(lang.lookup("Error"), message, null, AlertType.ERROR);
      // With FOREVER the alert stays until dismissed, and Display then returns to the screen that
      // was current before it.
      a.setTimeout(Alert.FOREVER);
      display.setCurrent(a);
   }
}
