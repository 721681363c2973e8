import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.file.Localizer;
import app.file.Settings;

/**
 * Shows configuration form
 */
public class ConfigForm extends Form implements CommandListener{
   ChoiceGroup  optionsGroup = new ChoiceGroup("Options", Choice.MULTIPLE );


   /**
    * Holds one digit only, so the level can be 0..9.
    */
   TextField zipLevelField = new TextField("Zip level", "", 1, TextField.NUMERIC );
   TextField extensionsField;

   /** "Archive extensions" initial value.
    * contains the list of enabled archive extensions separated by ';' */
   public static final String ARCHIVE_EXTENSIONS = ".zip;.zip.gif;.jar;.rar";

   public ConfigForm(){
      super( midlet.lang.lookup("Config") );

      try{
         buildForm();
      }catch(Exception e){
         e.printStackTrace();
      }
   }


   private void buildForm() throws Exception{
      this.setCommandListener(this);
      this.addCommand( new Command( "Cancel", Command.CANCEL, 1 ) );
      this.addCommand( new Command( "OK", Command.OK, 1 ) );

      // add GUI items
      optionsGroup.setLabel(midlet.lang.lookup("Options"));

      append( optionsGroup );

      append( zipLevelField );

      extensionsField = new TextField(Localizer.translate("Archive extensions"), Settings.getString(10, ARCHIVE_EXTENSIONS), 50, 0 );
      append( extensionsField );

      // fill choice group
      optionsGroup.append(midlet.lang.lookup("Zip: Ignore file path"), null);
      optionsGroup.append(midlet.lang.lookup("UnZip: Ignore file path"), null);
      optionsGroup.append(midlet.lang.lookup("Save path on exit"), null);
      optionsGroup.append(midlet.lang.lookup("Use locale"), null);

      // Order must match the appended choices and the indices used in commandAction.
      boolean[] flags = new boolean[]{
         /* zip: ignore file path */ Settings.getBoolean(14, true),
         /* unzip: ignore file path */ Settings.getBoolean(13, true),
         /* save path on exit */ Settings.getBoolean(11, true),
         /* use locale */ Settings.getBoolean(16, true)
      };
      optionsGroup.setSelectedFlags( flags );

      zipLevelField.setString(Integer.toString(Settings.getInt(15, 6)));
   }




   public void commandAction(Command c, Displayable s){
      // event command
      if (c.getCommandType() == Command.CANCEL){
         // return to file browser
         midlet.browser.show(false);
      }else if (c.getCommandType() == Command.OK){
         // store result as a part of main config, return to file browser
         boolean[] flags = new boolean[4];
         optionsGroup.getSelectedFlags( flags );

         Settings.putBoolean(14, flags[0]);
         Settings.putBoolean(13, flags[1]);
         Settings.putBoolean(11, flags[2]);
         Settings.putBoolean(16, flags[3]);

         try{
            Settings.putInt(15, Integer.parseInt(zipLevelField.getString()));
         }catch(NumberFormatException e){
            // an empty field keeps the stored level
         }
         Settings.putString(10, extensionsField.getString());

         // return to file browser
         midlet.browser.show(false);
      }
   }




}
