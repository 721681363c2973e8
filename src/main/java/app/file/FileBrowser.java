/*
 * Lets the user walk the file system through AbstractFile handles and pick a file or folder. The
 * current folder is kept in path, which ends in '/', and refresh rebuilds the list from it.
 * Commands are deferred to act, which either navigates or hands a result to the listener with
 * request 98. It can also open ChoiceList and PromptDialog screens, whose answers come back
 * through changePath and applyOperation. selectedName is set in act and read later by
 * applyOperation.
 */
package app.file;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import app.ui.BrowserExtension;
import app.ui.PromptDialog;

public class FileBrowser extends List implements CommandListener,BrowserExtension,BrowserCallback {
	Command backCommand;
	Command openCommand;
	Command pathCommand;
	Command renameCommand;
	Command deleteCommand;
	Command infoCommand;
	Command cancelCommand;
	Command selectFolderCommand;

	public String path = "/a/";
	String selectedName = null;
	String[] roots=null;
	
	Display display;
	
	boolean folderMode=false;
	
	protected Displayable previous;
	protected BrowserCallback listener;
	
	Image folderIcon;
	Image jarIcon;
	Image jpgIcon;
	Image melodyIcon;
	Image binIcon;
	Image fileIcon;
	
	/**
	 * addCancel adds a Cancel command that reports cancelAction. folderMode adds Select folder and
	 * relabels the select command Open. An exception such as a missing icon skips every step after
	 * it, so some commands may be missing.
	 */
	public FileBrowser(Display display, BrowserCallback listener, boolean addCancel, boolean folderMode) {
		super(Localizer.instance.lookup("File Browser"), Choice.IMPLICIT);
		try {
			this.display = display;
			this.previous = display.getCurrent();
			this.folderMode=folderMode;
			this.listener = listener;

			loadResources();

			backCommand = new Command(Localizer.instance.lookup("Back"), Command.SCREEN, 1);
			addCommand(backCommand);

			String cmdOpen="Select";
			if(folderMode==true) {
				selectFolderCommand=new Command(Localizer.instance.lookup("Select folder"), Command.ITEM, 1);
				addCommand(selectFolderCommand);
				cmdOpen="Open";
			}
			openCommand=new Command(Localizer.instance.lookup(cmdOpen), Command.ITEM, 1);
			setSelectCommand(openCommand);
			renameCommand = new Command(Localizer.instance.lookup("Rename"), Command.ITEM, 1);
			addCommand(renameCommand);
			deleteCommand = new Command(Localizer.instance.lookup("Delete"), Command.ITEM, 1);
			addCommand(deleteCommand);
			infoCommand = new Command(Localizer.instance.lookup("Info"), Command.ITEM, 1);
			addCommand(infoCommand);
			pathCommand = new Command(Localizer.instance.lookup("Path"), Command.ITEM, 1);
			addCommand(pathCommand);
			if (addCancel)
			{
				cancelCommand=new Command(Localizer.instance.lookup("Cancel"), Command.ITEM, 1);
				addCommand(cancelCommand);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}			
	}
	
	public void show(boolean first) {
		display.setCurrent(this);
		if (first) refresh();
	}

	private void loadResources() throws Exception {
		
		folderIcon = Image.createImage("/folder.png");
		fileIcon = Image.createImage("/file.png");
		jarIcon = Image.createImage("/jar.png");
		binIcon = Image.createImage("/bin.png");
		melodyIcon = Image.createImage("/melody.png");
		jpgIcon = Image.createImage("/jpg.png");
		
		setCommandListener(this);
		AbstractFile cFile = AbstractFile.create(null);
		// The roots serve only as the fallback start path; Back asks for them again when it leaves
		// a top-level folder.
		roots =  cFile.listRoots();		
		path = Settings.getString(Settings.keyPath,roots[0]);
	}

	public void refresh() {

		deleteAll();
		setTitle(path);

		Image image = null;
		AbstractFile cFile = AbstractFile.create(path);
		String[] children = cFile.list(path);
		
		// An unreadable or empty folder leaves the list empty, with only the title set.
		if (children==null || children.length==0) {
			return;
		}

		int i;
		for(i=0;i<children.length;i++) {
			String name=children[i];
			// Folders are appended in a first pass so they sit above files. Their trailing slash
			// is dropped, so the folder icon is what later marks a row as a folder.
			if (name.endsWith("/")) {
				image=folderIcon;
				append(name.substring(0, name.length() - 1), image);
			}
		}
		
		for (i = 0; i < children.length; i++) {
			// Extensions are matched in lower case, but the row keeps the original name; e.g.
			// Song.MP3 gets the melody icon and is shown as Song.MP3. Unknown extensions keep
			// fileIcon.
			String name=children[i].toLowerCase();
			image=fileIcon;
			if (!name.endsWith("/")) {
                if (name.endsWith(".txt")||name.endsWith(".knt")) {
                    image = binIcon;
                } else if (name.endsWith(".jar")||name.endsWith(".zip")||name.endsWith(".rar")) {
                    image = jarIcon;
                } else if (name.endsWith(".jpg")||name.endsWith(".gif")||name.endsWith(".png")) {
                    image = jpgIcon;
                } else if ((name.endsWith(".mp3"))||(name.endsWith(".mid"))||(name.endsWith(".imy"))) {
                    image = melodyIcon;
                }
				append(children[i], image);
			}
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		// A command chosen in the emulator's menu runs while its menu screen is still current: act
		// once that screen has gone, so that the dialogs opened here return to this list.
		final Command command = c;
		display.callSerially(new Runnable() {
			public void run() {
				act(command);
			}
		});
	}

	private void act(Command c) {

		if (c == cancelCommand)
		{
			display.setCurrent(previous);
			listener.changePath(98, ChoiceList.cancelAction, -1, null);
			return;
		}
		
		if (c == backCommand) {
			// Dropping the last two characters removes the trailing slash and at least one name
			// character, so the previous slash marks the parent. For example, /a/b/ gives index 2
			// and path /a/, while /a/ gives index 0 and the drive list.
			int index = path.substring(0, path.length() - 2).lastIndexOf('/');
			if (index==0) {
				try {
					AbstractFile cFile = AbstractFile.create(null);
					String[] choices =  cFile.listRoots();										
					new ChoiceList(0, display, this, Localizer.instance.lookup("Select drive"), choices, null, 0);
				} catch(Exception e)
				{
					System.out.println("ListBrowser:"+e.getMessage());
				}
			} else {
				path = path.substring(0, index + 1);
				refresh();
			}
			return;
		}

		if (c == pathCommand) {
			// The typed path comes back through applyOperation with request 0 and replaces path
			// exactly as entered.
			new PromptDialog(0, display, this, Localizer.instance.lookup("Set Path"),path, 2,true);
			return;
		}
		
		if (getSelectedIndex() == -1) return;
		selectedName = getString(getSelectedIndex());

		if (c == selectFolderCommand) {
			if (getImage(getSelectedIndex()) == folderIcon) {
				display.setCurrent(previous);
				// Only folder rows can be picked here, and the result keeps the trailing slash; a
				// file row is ignored.
				listener.changePath(98, ChoiceList.selectAction, getSelectedIndex(), path + selectedName + '/');
			}
			return;
		}
		
		if (c == openCommand) {
			if (getImage(getSelectedIndex()) == folderIcon) {
				path = path + selectedName + '/';
				refresh();
			} else {
				display.setCurrent(previous);
				// A file is returned as its full path without a trailing slash, after this list
				// gives way to the previous screen.
				listener.changePath(98, ChoiceList.selectAction, getSelectedIndex(), path + selectedName);
			}
			return;
		}

		if (c == deleteCommand) {
			PromptDialog.showDialog(1, display, this, Localizer.instance.lookup("Confirm"), Localizer.instance.lookup("You delete file'") + ' ' + selectedName + "'", 2);
			return;
		}

		if (c == renameCommand) {
			new PromptDialog(2, display, this, Localizer.instance.lookup("Rename file'") + ' ' + selectedName + "'", selectedName, 2,true);
			return;
		}

		if (c == infoCommand) {
			AbstractFile cFile = AbstractFile.create(path + selectedName);
			try {
				cFile.openInput();
				// The sizes are read from the connection that openInput opened. The dialog uses
				// request 3, which applyOperation ignores.
				PromptDialog.showDialog(3, display, this, Localizer.instance.lookup("Info:") + selectedName, Localizer.instance.lookup("Size:") + cFile.fileSize() + "\n" + Localizer.instance.lookup("Total:") + cFile.totalSize() + "\n" + Localizer.instance.lookup("Available:") + cFile.availableSize(),0);
			} catch (IOException ex) {
				System.out.println("ListBrowser.info:" + ex.getMessage());
			}
			// closes what openInput opened, also when it failed half way
			try {
				cFile.closeStreams();
			} catch (Exception ex) {
			}
			return;
		}
	}
    /**
     * Handles the PromptDialog answers. Only status 1 acts; any other status, or an unknown
     * request, does nothing.
     */
    public void applyOperation(int requestId, int status, String selectedStr) {
		if (requestId==0 && status==1)
		{
			path=selectedStr;
			refresh();
			return;
		}
		
		if (requestId==1 && status==1)
		{
			try {
				AbstractFile cFile = AbstractFile.create(path + selectedName);
				cFile.deleteFile();
				// Removes the row at the current selection, which must still be the confirmed row.
				// On an IOException the row stays.
				delete(getSelectedIndex());

			} catch (IOException ex) {
				System.out.println("ListBrowser.delete:" + ex.getMessage());
			}
			return;
		}
		if (requestId==2 && status==1)
		{
			int lastSlash = selectedStr.lastIndexOf('/');
			// Only the last path part of the typed name is kept; e.g. docs/new.txt becomes
			// new.txt, and a name with no slash is kept whole.
			if (lastSlash >= 0) selectedStr = selectedStr.substring(lastSlash + 1);
			try {
				AbstractFile cFile = AbstractFile.create(path + selectedName);
				cFile.open(Connector.WRITE);
				cFile.rename(selectedStr);
				// The list shows the new name only when the rename did not throw.
				int nSelect=getSelectedIndex();
				set(nSelect, selectedStr, getImage(nSelect));
			} catch (IOException ex) {
				System.out.println("ListBrowser.rename:" + ex.getMessage());
			}
			return;
		}		
	}


	public void changePath(int requestId, int status, int commandIndex, String path) {
		if (status==ChoiceList.selectAction)
		{
			// Compares references, so only the same String object skips the refresh. A cancel from
			// the drive list leaves path unchanged.
			if (this.path==path) return;
			this.path = path;
			refresh();
			return;
		}
	}

	/**
	 * Returns true when s contains any of the ';'-separated tokens. For example, with tokens
	 * jpg;png and s a.png, jpg fails and then the last token png, after the final ';', matches.
	 */
	public static boolean containsAnyToken(String tokens, String s){
		int i = 0, j;
		while((j = tokens.indexOf(';', i)) != -1){
			if (s.indexOf(tokens.substring(i, j)) != -1) return true;
			i = j + 1;
		}
		if (s.indexOf(tokens.substring(i)) != -1) return true;
		return false;
    }

}
