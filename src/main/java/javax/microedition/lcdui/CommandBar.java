/*
 * Builds a horizontal bar of two buttons for a screen's commands. The left button runs an EXIT
 * command, and the right one opens a context menu listing the other screen commands, a cancel
 * entry and any item-level commands. setCommands and setMenuCommands both end in refresh, which
 * recomputes button state in updateButtons. Pressing a button or choosing a menu entry ends in
 * dispatchCommand, which routes the command by its handle to that owner's internal listener.
 * buildViews must run before anything else, since it creates the layout, the buttons and the
 * handler.
 */
package javax.microedition.lcdui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Vector;

import javax.microedition.MidpUtil;

class CommandBar {
	private Button primaryButton;
	private Button menuButton;
	private LinearLayout layout;
	private Command defaultCommand;
	private Vector<Command> commands;
	/**
	 * Item-level commands set by setMenuCommands. They are listed after the screen commands and
	 * the cancel entry.
	 */
	private Vector<Command> menuCommands = new Vector <Command>(3);
	private Handler handler;
	/**
	 * A menu entry that only closes the menu: onMenuItemSelected returns as soon as it sees this
	 * key.
	 */
	private static final Command cancelCommand = new Command("取消",Command.CANCEL,0);
	
	public CommandBar () {
		
	}
	/**
	 * Must run before setCommands, setMenuCommands or refresh, which all use the buttons and
	 * handler created here. The Handler runs on the UI thread.
	 */
	void buildViews (){
		layout = new LinearLayout(MidpUtil.pApp);
		// Runs updateButtons on the main looper. refresh posts to it when a direct update throws.
		handler = new Handler (Looper.getMainLooper()) {
	          public void handleMessage (Message msg) {
	              updateButtons();
	              super.handleMessage(msg);
	          }
	    };
	    layout.setOrientation(LinearLayout.HORIZONTAL);
	    primaryButton = new Button (MidpUtil.pApp);
	    menuButton = new Button (MidpUtil.pApp);
	    menuButton.setCompoundDrawablePadding(0);
	    primaryButton.setCompoundDrawablePadding(0);
	    primaryButton.setPadding(primaryButton.getPaddingLeft(), 0, primaryButton.getPaddingRight(), 0);
	    menuButton.setPadding(menuButton.getPaddingLeft(), 0, menuButton.getPaddingRight(), 0);
	    resetButtons();
        // Both buttons use weight 1.0 with a fixed height of 32 pixels, so they share the spare
        // width equally.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		32,
                1.0f);
        primaryButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        primaryButton.setHeight(32);
        layout.addView(primaryButton, buttonParams);
        menuButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        menuButton.setHeight(32);
        layout.setBackgroundColor(Color.LTGRAY);
        layout.addView(menuButton, buttonParams);
        primaryButton.setFocusable(false);
        menuButton.setFocusable(false);
        layout.setPadding(0, 0, 0, 0);
        
	}
	void setCommands (Vector<Command> commands){
		if (commands != null) this.commands = commands;
		else this.commands = new Vector<Command>();
		// The menu button is enabled from the list size here, and refresh then recomputes it from
		// the command types.
		menuButton.setEnabled(this.commands.size()>0);
		this.refresh();
	}
	
	/**
	 * A null or empty array clears the item-level commands, and null entries are skipped.
	 */
	void setMenuCommands (Command[] commands, Item item) {
		if (commands == null && menuCommands.size()>0) {
			menuCommands.clear();
			this.refresh();
			return;
		}
		menuCommands.clear();
		if (commands != null)
		for (Command cmd : commands){
			if (cmd != null)
			menuCommands.add(cmd);
		}
		this.refresh();
	}
	
	private void resetButtons () {
		menuButton.setEnabled(false);
		menuButton.setFocusable(false);
		menuButton.setFocusableInTouchMode(false);
		primaryButton.setEnabled(false);
		primaryButton.setFocusable(false);
		primaryButton.setFocusableInTouchMode(false);
		primaryButton.setText("");
		menuButton.setText("");
	}
	
	private void updateButtons () {
		// Everything starts disabled and blank, so a command removed since the last update leaves
		// no label or enabled button behind.
		resetButtons();
		boolean hasCommands = false;
		boolean hasDefaultCommand = false;
		// Example: with [EXIT "Back", SCREEN "Save"], Back labels the left button and Save only
		// sets hasCommands, which enables the menu button. With two EXIT commands the later one
		// wins, because defaultCommand is overwritten.
		for(Command cmd : commands) {
			if (cmd != null) {
				
			if (cmd.commandType == Command.EXIT) {
				primaryButton.setEnabled(true);
				primaryButton.setClickable(true);
				primaryButton.setText(cmd.getLabel());
				defaultCommand = cmd;
				hasDefaultCommand = true;
				primaryButton.setOnClickListener(new Button.OnClickListener (){

					@Override
					public void onClick(View v) {

							// defaultCommand is read at click time, so a click runs the EXIT
							// command from the latest update.
							dispatchCommand(defaultCommand);
					
					}});
			} else {

				hasCommands = true;
			}
			}
		}
		if (!hasDefaultCommand) {
			primaryButton.setOnClickListener(null);
		}
		// The menu stays disabled only when there is no non-EXIT screen command and no item-level
		// command.
		if (!hasCommands && menuCommands.size()<=0) {
			menuButton.setEnabled(false);
			unregisterMenu(menuButton);
		} else {
			menuButton.setText("菜单");
			menuButton.setEnabled(true);
			menuButton.setClickable(true);
			this.registerMenu(menuButton);
			menuButton.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					menuButton.showContextMenu();
					Display.getMainDisplay().hideCanvasIfNull(null);
					
					
				}});
			menuButton.setOnCreateContextMenuListener(contextMenuListener);
		}
		
		if (hasDefaultCommand) {
			
			this.registerMenu(primaryButton);
			
		} else {
			this.unregisterMenu(primaryButton);
		}
	}
	
	
	/**
	 * Nothing happens before setCommands. A failing direct update is re-run on the UI thread.
	 */
	void refresh (){
		if (commands == null) return;
		try {
		    updateButtons();
		} catch (Exception e) {
			// retry the update through the handler
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Checks the handle against Item, Form, List, Alert, TextBox and Canvas in that order and
	 * calls that owner's internal listener. A null handle or any other type is ignored.
	 */
	private void dispatchCommand(Command cmd){
		Object handle = cmd.handle;
		if (handle == null) return;
		if (handle instanceof Item) {
			Item item = (Item)handle;
			item.itemCommandListener.commandAction(cmd, item);
		} else if (handle instanceof Form) {
			Form form = (Form)handle;
			form.peer.internalCommandListener.commandAction(cmd, form);
		} else if (handle instanceof List) {
			List list = (List)handle;
			list.listImpl.internalListener.commandAction(cmd, list);
		} else if (handle instanceof Alert) {
			Alert alert = (Alert)handle;
			alert.impl.internalCommandListener.commandAction(cmd, alert);
		} else if (handle instanceof TextBox) {
			TextBox tb = (TextBox)handle;
			tb.editor.dismissListener.commandAction(cmd, tb);
		} else if (handle instanceof Canvas) {
			Canvas canvas = (Canvas)handle;
			canvas.canvasView.dispatchCommand(cmd);
		}
		
	}
	
	private void registerMenu(View target) {
		MidpUtil.pApp.registerForContextMenu(target);
    }
	private void unregisterMenu(View target) {
		MidpUtil.pApp.unregisterForContextMenu(target);
	}
	
	protected View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Rebuilt each time the menu opens, so it always reflects the current command lists.
			if (commands == null) return;
			menu.clear();
			boolean addCancel = false;
			for(Command cmd : commands) {
				if (cmd == null) continue;
				
				// EXIT commands are left out because the left button carries them.
				if (cmd.commandType != Command.EXIT) {
					
					// assignKey gives the menu item id that onMenuItemSelected later matches, and
					// the priority sets the order within the group.
					menu.add(Item.ITEM_COMMAND, cmd.assignKey(), cmd.getPriority(), cmd.getLabel()).setOnMenuItemClickListener(menuItemListener);
					addCancel = true;
				}
			}
			// Cancel is added only after at least one screen command, so a menu made only of
			// item-level commands has no cancel entry.
			if (addCancel) {
				menu.add(Item.ITEM_COMMAND, 
						 cancelCommand.assignKey(), 
						 cancelCommand.getPriority(), 
						 cancelCommand.getLabel()).setOnMenuItemClickListener(menuItemListener);
			}
			if (menuCommands.size() > 0) {
				for(Command cmd : menuCommands) {
					if (cmd == null) continue;
					
					if (cmd.commandType != Command.EXIT) {
						
						menu.add(Item.ITEM_COMMAND, cmd.assignKey(), cmd.getPriority(), cmd.getLabel()).setOnMenuItemClickListener(menuItemListener);
						
					}
				}
			}
			
		}
	};
	protected MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener(){

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			onMenuItemSelected(item);

			// Returning false lets Android go on with its normal handling of the selection after
			// the command is dispatched.
			return false;
    	}
		
	};
	
	/**
	 * The closed menu shows the canvas again. Cancel is checked first, so a command whose key
	 * equals the cancel key is never dispatched. Screen commands are searched before item-level
	 * ones, and the first match that has a handle wins.
	 */
	private void onMenuItemSelected (MenuItem item) {
		int key = item.getItemId();
		Display.getMainDisplay().showCanvas();
		if (key == cancelCommand.assignKey()) {
			return;
		}
		for (Command cmd : commands) {
			if (cmd != null && cmd.assignKey() == key && cmd.handle != null) {
				dispatchCommand(cmd);
				return;
			}
		}
		for (Command cmd : menuCommands) {
			if (cmd != null && cmd.assignKey() == key && cmd.handle != null) {
				dispatchCommand(cmd);
				return;
			}
		}
		
	}
	
	public View getLayout (){
		return layout;
	}
	
	static final GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
             new int[] {0xFFFF0000,0XFFFFFF00});
}
