package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Modal text box that shows itself on construction and reports OK (status 1, with its text) or
 * Cancel (status 2) to listener through applyOperation, after putting the previous screen back.
 * buttons is 2 for OK and Cancel, anything else for OK alone.
 */
public class PromptDialog extends TextBox implements CommandListener{

	private int requestId;
	private Display display;
	private BrowserExtension listener;
	private Displayable previous;

	public PromptDialog(int requestId, Display display, BrowserExtension listener, String title, String text, int buttons, boolean editable) {
		// The capacity is at least 256 so that edits can grow the text. It is never below the
		// text's length, which TextBox would reject.
		super(title, text, Math.max(text.length(), 256), editable ? TextField.ANY : TextField.ANY | TextField.UNEDITABLE);
		this.requestId=requestId;
		this.display=display;
		this.listener=listener;
		setCommandListener(this);

		addCommand(new Command("OK", Command.OK, 1));
		if (buttons == 2) addCommand(new Command("Cancel", Command.CANCEL, 1));

		// Taken before setCurrent, so commandAction can bring back the screen that was showing.
		previous = display.getCurrent();
		display.setCurrent(this);
	}

	/** Shows a message that is not edited. */
	public static void showDialog(int requestId, Display display, BrowserExtension listener, String title, String message, int buttons) {
		new PromptDialog(requestId, display, listener, title, message, buttons, false);
	}

	public void commandAction(Command c, Displayable d) {
		// The previous screen comes back before the listener runs, so the listener may show a
		// screen of its own.
		display.setCurrent(previous);
		// Any command other than OK reports as Cancel.
		listener.applyOperation(requestId, (c.getCommandType() == Command.OK) ? 1 : 2, getString());
	}
}
