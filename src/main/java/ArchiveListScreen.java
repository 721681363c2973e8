import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.file.BrowserCallback;
import app.file.ChoiceList;
import app.file.FileBrowser;
import lib.archive.entry.ArchiveEntry;

/**
 * Shows the list of archive entries with options
 */
public class ArchiveListScreen extends List implements CommandListener, BrowserCallback, Runnable{
   Command selectAllCommand;
   Command breakCommand;
   Command extractCommand;
   Command extractToCommand;
   ArchiveFile  archive;
   boolean      breakRequested = false;
   /** an extraction thread is running */
   boolean      extracting = false;
   /** Back has left the screen */
   boolean      left = false;
   String       targetPath;
   


   /**
    * The list title is the caption followed by the archive path; MULTIPLE lets the user tick
    * several entries.
    */
   public ArchiveListScreen(String caption, ArchiveFile archive ) throws Exception{
      super(caption + archive.path, List.MULTIPLE );
      
      try{
         this.archive = archive;
      	 buildCommands();
      }catch(Exception e){
         throw new Exception("TListArchive:"+e.getMessage());
      }
   }


   private void buildCommands() throws Exception{
      this.setCommandListener( this );
      this.addCommand( new Command( midlet.lang.lookup("Back"), Command.BACK, 1 ) );

      extractCommand = new Command(midlet.lang.lookup("Extract"), Command.OK, 1);
      this.addCommand(extractCommand);
      

      selectAllCommand = new Command( midlet.lang.lookup("Select all"), Command.ITEM, 1 );
      this.addCommand( selectAllCommand );

      extractToCommand = new Command( midlet.lang.lookup("Extract to"), Command.ITEM, 1 );
      this.addCommand( extractToCommand );

      // will be added when extract commence
      breakCommand = new Command( midlet.lang.lookup("Break"), Command.SCREEN, 1 );

      // The list shows entry names in the same order as archive.entries, which run relies on.
      refreshList();
   }


   private void refreshList(){
      this.deleteAll();
      int i;
      for (i=0; i<archive.entries.size(); i++){
         String name = ((ArchiveEntry)archive.entries.elementAt(i)).getName();
         this.append(name, null );
      }
   }


   /** called by the system to notify the MIDlet of a command */
   public void commandAction( Command c, Displayable s ){
      if (c.getCommandType() == Command.BACK){
         // close the zip file, or have run close it when a running extraction stops at the break
         breakRequested = true;
         if (closeWhenLeft(true)){
            try{
               // Drops the reference to the buffered file; the screen then keeps no archive, so
               // it must not be reused after Back.
               archive.archive = null;
            }catch(Exception e){
            }
            archive = null;
         }

         // return to file browser
         midlet.browser.show(true);
         return;
      }
      else if (c == breakCommand){
         breakRequested = true;
      }
      else if (c == selectAllCommand){
         boolean[] flags = new boolean[this.size()];
         for (int i=0; i<this.size(); i++)
            flags[i] = true;
         this.setSelectedFlags( flags );
      }
      else if (c.getCommandType() == Command.OK){
         // extract archive contents
         targetPath = midlet.browser.path;
         // Extraction runs on its own thread so the UI keeps handling commands, including Break.
         new Thread(this).start();
      }
      else if (c == extractToCommand){
         // browse target dir, once the emulator's menu screen has gone (see FileBrowser.commandAction)
         midlet.display.callSerially(new Runnable(){
            public void run(){
               new FileBrowser(midlet.display, ArchiveListScreen.this, true, true).show(true);
            }
         });
      }
   }





   // *****************************************************************************
   // main program thread

   public void run(){
      synchronized (this){
         if (left)
            return;
         extracting = true;
      }
      // Reset here so a Break from an earlier run does not stop this one at once.
      breakRequested = false;
      long t = System.currentTimeMillis();

      // extract all entries from archive
      this.removeCommand( extractCommand );
      this.addCommand( breakCommand );

      // prepare selection list
      boolean[] flags = new boolean[this.size()];
      // Copies ticks before deleteAll, because the list is reused for progress lines.
      this.getSelectedFlags( flags );
      int i;
      for (i=0; i<flags.length; i++){
         String s = this.getString(i);
         // Assumes every list string matches an entry; a null here would throw.
         ArchiveEntry entry = archive.findEntry(s);
         entry.selected = flags[i];
      }
      
      // The list is cleared so extractAll can append one progress line per extracted entry.
      this.deleteAll();

      try{
         archive.extractAll( this, targetPath );
      }catch(Exception e){
         if (closeWhenLeft(false))
            return;
         midlet.showError(e.getMessage());
         refreshList();
         this.removeCommand( breakCommand );
         this.addCommand( extractCommand );
         return;
      }

      if (closeWhenLeft(false))
         return;
      // The value shown is the elapsed time in whole seconds since run started.
      Alert a = new Alert(midlet.lang.lookup("Complete"), "Time remains: "+(System.currentTimeMillis() - t) / 1000, null, AlertType.INFO );
      a.setTimeout(Alert.FOREVER);
      midlet.display.setCurrent(a);
      refreshList();
      this.removeCommand( breakCommand );
      this.addCommand( extractCommand );
   }





   /**
    * Called by Back (leaving) and at the end of an extraction: once the screen is left and no
    * extraction runs, closes the archive's file and returns true.
    */
   private synchronized boolean closeWhenLeft( boolean leaving ){
      if (leaving)
         left = true;
      else
         extracting = false;
      if (!left || extracting)
         return false;
      try{
         archive.archive.source.closeStreams();
      }catch(Exception e){
      }
      return true;
   }



   // *****************************************************************************
   // BrowserCallback

   public void changePath( int requestId, int status, int commandIndex, String path ){
      // target folder selected in the file browser
      if ((requestId == 98) && (status == ChoiceList.selectAction) ){
         System.out.println(path);
         // The folder picked in the browser replaces the current browser path as target.
         targetPath = path;

         new Thread(this).start();
      }
   }
}
