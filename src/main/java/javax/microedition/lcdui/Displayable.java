/*
 * Declares what Display and Form need from anything that can be shown: title, ticker, commands,
 * size and an Android View, which Display.showDisplayable hands to the MIDlet.
 */
package javax.microedition.lcdui;

import android.view.View;

public interface Displayable {
	public static int CANVAS_COMMAND = 0xFFF002;
	/**
	 * Form's addCommand and removeCommand ignore this command by identity.
	 */
	public static Command DISMISS_COMMAND = new Command("", Command.OK, 0);
	public static Command OK = new Command("OK", Command.OK, 0);
	public int X = 0;
	public int Y = 1;
	public int WIDTH = 2;
	public int HEIGHT = 3;

	public abstract String getTitle();

	public abstract void setTitle(String s);

	public abstract Ticker getTicker();

	public abstract void setTicker(Ticker ticker);

	boolean isShown(); //判断是否显示

	public abstract void addCommand(Command cmd);

	public abstract void removeCommand(Command cmd);

	public abstract void setCommandListener(CommandListener l);

	public abstract int getHeight();

	public abstract int getWidth();

	public abstract View getView();

	void sizeChanged(int width, int height);

}
