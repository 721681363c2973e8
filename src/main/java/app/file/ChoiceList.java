/*
 * Shows a one-shot selection list over the current screen and reports the outcome to a
 * BrowserCallback. The constructor displays the list at once and remembers the screen it replaced.
 * Any command restores that screen and calls changePath with the request id: selectAction with the
 * chosen index and text, or cancelAction with -1 and null.
 */
package app.file;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ChoiceList extends List implements CommandListener{

	public static final int selectAction=1;
	public static final int cancelAction=2;
	
	private int requestId;
	private Display display;
	private BrowserCallback listener;
	private Displayable previous;

	public ChoiceList(int requestId, Display display, BrowserCallback listener, String title, String[] choices, Image[] images,int currSelectedIndex) {
		super(title, IMPLICIT, choices, images);
		try{
			this.requestId=requestId;
			this.display=display;
			this.listener=listener;
			setCommandListener(this);

			addCommand(new Command("Back", Command.BACK, 1));
			setSelectCommand(new Command("OK", Command.OK, 1));
			// An index outside the list throws here, before the list is shown, so the exception is
			// printed and the previous screen stays current.
			setSelectedIndex(currSelectedIndex,true);
			
			previous = display.getCurrent();
			display.setCurrent(this);

		
		} catch (Exception ex){
			ex.printStackTrace();
		}			
	}
	
	public void commandAction(Command c, Displayable d) {
		// The previous screen is restored before the listener runs, so a listener that switches
		// screens itself is not overridden.
		display.setCurrent(previous);
		if (c.getCommandType() == Command.BACK) { /* CANCEL */
			listener.changePath(requestId, cancelAction, -1, null);
			return;
		}
		
		if (c.getCommandType() == Command.OK) { /* OK */
			int nIndex=this.getSelectedIndex();
			listener.changePath(requestId, selectAction,nIndex, this.getString(nIndex));
			return;
		}
	}
		
}
