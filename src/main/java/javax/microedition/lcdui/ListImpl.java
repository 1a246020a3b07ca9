/*
 * Backs an LCDUI Choice list with an Android Dialog that shows a ListView. Items live in itemData
 * as maps holding an Image under "img" and a String under "info". The ChoiceAdapter reads that
 * same list object, so each Choice mutator edits itemData and then calls refreshAdapter to redraw.
 * The list type picks the ListView choice mode, and selection is read back from the ListView's
 * checked state, or from the adapter's stored index in IMPLICIT mode. Taps on an IMPLICIT list go
 * through fireSelectCommand and internalListener to the listener given in setCommandListener.
 * Views are built in two stages: the list container in the constructor, and the root layout with
 * the command bar in onCreate.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

class ListImpl extends Dialog implements Choice {

	private String title;
	private Ticker ticker;

	private LinearLayout listContainer;
	private LinearLayout rootLayout;

	public ListView listView;

	CommandBar commandBar;

	/**
	 * Binds each item map to a row of the chosen platform layout and keeps the tapped row index,
	 * which getSelectedIndex uses for IMPLICIT lists.
	 */
	public class ChoiceAdapter extends ArrayAdapter<java.util.Map<String, Object>> {

		/**
		 * This is the same list object as ListImpl.itemData, so edits made there show after a
		 * notify call, with no copying.
		 */
		ArrayList<Map<String, Object>> items;

		/**
		 * Starts as ListView.INVALID_POSITION until a row is tapped or setSelectedIndex selects
		 * one.
		 */
		private int selectIndex = ListView.INVALID_POSITION;
		private Typeface indexTypeface;
		/**
		 * -1 means no row is waiting for the custom typeface.
		 */
		private int fontItemIndex = -1;

		public ChoiceAdapter(Context context, int textViewResourceId,
				ArrayList<Map<String, Object>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		@Override
		public Map<String, Object> getItem(int i) {
			return items.get(i);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getSelectIndex() {
			return selectIndex;
		}

		public void setSelectItem(int position) {
			this.selectIndex = position;
		}

		public void setIndexFontItem(int index, Typeface typeface) {
			this.indexTypeface = typeface;
			this.fontItemIndex = index;
			// Invalidating makes the ListView rebind its rows, so getView runs again and can reach
			// the requested row.
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The platform row layouts used here are single TextViews, so the result of
			// super.getView can be cast and given the icon and text.
			View convert = super.getView(position, convertView, parent);
			Image img = (Image) items.get(position).get("img");
			
			TextView tv = (TextView)convert;
			// A row without an image clears the one a reused view may carry.
			Drawable d = null;
			if(img!=null){
				d = new BitmapDrawable(img.mImage);
				d.setBounds(0, 0, img.getWidth(), img.getHeight());
			}
			tv.setCompoundDrawables(d , null, null, null);
			tv.setText((String) items.get(position).get("info"));
			
			// the custom typeface is applied once to the requested row
			if (position == fontItemIndex) {
				fontItemIndex = -1;
				tv.setTypeface(indexTypeface);
			}
			return convert;
		}
	}

	/**
	 * A horizontal row with an image view followed by a text view, both sized to their content,
	 * built on the MidpUtil.pApp context.
	 */
	public final class ListItemView extends LinearLayout {

		public ImageView item_ImageView;
		public TextView info_TextView;

		public ListItemView() {
			super(MidpUtil.pApp);
			this.setOrientation(LinearLayout.HORIZONTAL);

			item_ImageView = new ImageView(MidpUtil.pApp);
			item_ImageView.setId(4096);
			LinearLayout.LayoutParams imageLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(item_ImageView, imageLayoutParams);

			info_TextView = new TextView(MidpUtil.pApp);
			info_TextView.setId(1);
			LinearLayout.LayoutParams infoLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(info_TextView, infoLayoutParams);
		}
	}

	public Vector<Command> commands = new Vector<Command>();

	ChoiceAdapter adapter;

	ArrayList<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();

	public ListImpl(String title, int listType, ArrayList<Map<String, Object>> items) {
		super(MidpUtil.pApp, android.R.style.Theme_Light);

		// Only EXCLUSIVE, MULTIPLE and IMPLICIT are accepted; any other type throws before any
		// view is built.
		if (listType != Choice.EXCLUSIVE && listType != Choice.MULTIPLE
				&& listType != Choice.IMPLICIT)
			throw new IllegalArgumentException();

		setDialogTitle(title);
		listView = new ListView(MidpUtil.pApp);
		
		itemData = items;
		// The row layout and the choice mode are picked together: IMPLICIT rows have no check
		// mark, EXCLUSIVE rows a single-choice mark and MULTIPLE rows a check box.
		if (listType == Choice.IMPLICIT) {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			adapter = new ChoiceAdapter(this.getContext(),
					android.R.layout.simple_list_item_1, itemData);
		} else if (listType == Choice.EXCLUSIVE) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adapter = new ChoiceAdapter(this.getContext(),
					android.R.layout.simple_list_item_single_choice, itemData);
		} else {
			adapter = new ChoiceAdapter(this.getContext(),
					android.R.layout.simple_list_item_multiple_choice,
					itemData);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		// A click stores the position as the selected index and redraws the list. An IMPLICIT
		// list then sends its select command with listScreen as the displayable.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
				if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE)
					fireSelectCommand();
				if(Config.isDebug) System.out.println("selected:"+position+" getSelectedIndex="+getSelectedIndex());
			}

		});

		listView.setAdapter(adapter);

		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// The container is made here rather than in onCreate, so setTicker can add to it before
		// the dialog is first shown.
		listContainer = new LinearLayout(MidpUtil.pApp);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		listContainer.addView(listView, listLayoutParams);

		// The bar exists from construction, so setCommands can reach it before the dialog is
		// shown; onCreate later adds its layout below the list.
		commandBar = new CommandBar();
		commandBar.buildViews();
	}

	/**
	 * The List this dialog serves. fireSelectCommand reads its selectCommand and passes it as the
	 * displayable, so it must be set before an IMPLICIT row is tapped.
	 */
	private List listScreen;

	void setListScreen(List list) {
		listScreen = list;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// In single-choice mode the first row is checked on start when no row is, so a list shown
		// again keeps its choice. The size check avoids checking a row when the list is empty.
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE
				&& itemData.size() > 0 && !listView.isItemChecked(getSelectedIndex())) {
			listView.requestFocusFromTouch();
			listView.setItemChecked(0, true);
			int position = listView.getSelectedItemPosition();
			if(Config.isDebug)Log.i("listView", "position:" + position);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dialog.onCreate runs when the dialog is first shown. setFillViewport stretches the list
		// container to the ScrollView's height. LP_AUTO_FILL gives the scroll area weight 1, so it
		// takes the height left over after the command bar, which wraps its content.
		ScrollView scrollView = new ScrollView(MidpUtil.pApp);
		scrollView.addView(listContainer, Screen.LP_AUTO_FILL);
		scrollView.setFillViewport(true);
		rootLayout = new LinearLayout(MidpUtil.pApp);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(scrollView, Screen.LP_AUTO_FILL);
		rootLayout.addView(commandBar.getLayout(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(rootLayout);
	}

	/**
	 * Keeps the vector reference, not a copy, then hands it to the bar and redraws the bar.
	 */
	void setCommands(Vector<Command> commands) {
		this.commands = commands;
		
		commandBar.setCommands(commands);
		refreshCommands();
	}

	void refreshCommands() {
		commandBar.refresh();
	}

	/**
	 * Any earlier ticker view is removed first, so only one sits in the container. The new one
	 * goes at index 0, above the list. A null ticker only removes the view.
	 */
	public void setTicker(Ticker ticker) {
		if (ticker != null) {
			removeTickerView();
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listContainer.addView(ticker.getView(), 0, tlp);
			this.ticker = ticker;
		} else {
			removeTickerView();
		}
	}

	void removeTickerView() {
		if (ticker != null)
			listContainer.removeView(ticker.getView());
	}

	public void setDialogTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	@Override
	public int size() {
		return itemData.size();
	}

	@Override
	public String getString(int elementNum) {
		return (String) itemData.get(elementNum).get("info");
	}

	@Override
	public Image getImage(int elementNum) {
		return (Image) itemData.get(elementNum).get("img");
	}

	/**
	 * Returns the new item's index, which is the old size: on a list of 3 items it returns 3.
	 */
	@Override
	public int append(String stringPart, Image imagePart) {
		itemData.add(createItem(stringPart, imagePart));
		refreshAdapter();
		return itemData.size() - 1;
	}

	void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void insert(int elementNum, String stringPart, Image imagePart) {
		// Items from elementNum on move down one place. An index outside 0..size throws from
		// ArrayList.add.
		itemData.add(elementNum, createItem(stringPart, imagePart));
		refreshAdapter();
	}

	@Override
	public void delete(int elementNum) {
		itemData.remove(elementNum);
		refreshAdapter();
	}

	@Override
	public void deleteAll() {
		itemData.clear();
		refreshAdapter();
	}

	@Override
	public void set(int elementNum, String stringPart, Image imagePart) {
		itemData.set(elementNum, createItem(stringPart, imagePart));
		refreshAdapter();
	}

	/**
	 * A null string throws NullPointerException. A null image is stored and gives a row without an
	 * icon.
	 */
	private Map<String, Object> createItem(String stringPart, Image imagePart) {
		if (stringPart == null)
			throw new NullPointerException("");
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", imagePart);
		item.put("info", stringPart);
		return item;
	}

	@Override
	public boolean isSelected(int elementNum) {
		return listView.isItemChecked(elementNum);
	}

	/**
	 * EXCLUSIVE gives the checked row, MULTIPLE -1, IMPLICIT the last row tapped or selected; both
	 * give the last row when that one is gone.
	 */
	@Override
	public int getSelectedIndex() {
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE)
			return Math.min(listView.getCheckedItemPosition(), itemData.size() - 1);
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE)
			return -1;
		return Math.min(adapter.getSelectIndex(), itemData.size() - 1);
	}

	/**
	 * Fills one flag per item from the ListView's checked state and returns how many are true.
	 * The array must be at least as long as the list.
	 */
	@Override
	public int getSelectedFlags(boolean[] selectedArray_return) {
		int count = 0;
		for(int i=0; i<itemData.size(); i++){
			selectedArray_return[i] = listView.isItemChecked(i);
			if(selectedArray_return[i])count++;
		}
		return count;
	}

	@Override
	public void setSelectedIndex(int elementNum, boolean selected) {
		// Selecting also records the index in the adapter, which IMPLICIT lists read in
		// getSelectedIndex. Deselecting only clears the check.
		if (selected)
			adapter.setSelectItem(elementNum);
		listView.setItemChecked(elementNum, selected);
	}

	/**
	 * Only indices below both the item count and the array length are updated. Other rows keep
	 * their checked state.
	 */
	@Override
	public void setSelectedFlags(boolean[] selectedArray) {
		
		final int childCount = itemData.size();
		for(int i=0; i<childCount; i++){
			if(i<selectedArray.length)
				listView.setItemChecked(i, selectedArray[i]);
		} 
	}

	@Override
	public void setFitPolicy(int fitPolicy) {
		// not use
	}

	@Override
	public int getFitPolicy() {
		// not use
		return 0;
	}

	@Override
	public void setFont(int elementNum, Font font) {
	}


	/**
	 * Both sizes are read from the ListView's layout, so they are 0 before the first layout pass.
	 */
	public int getViewHeight(){
		return listView.getHeight();
	}
	
	public int getViewWidth() {
		return listView.getWidth();
	}
	
	public void setCommandListener(CommandListener cmdListener) {
		// The listener is stored under Display.updateLock, the same lock StringItem takes when it
		// changes its fields.
		synchronized (Display.updateLock) {
			commandListener = cmdListener;
		}
	}

	void fireSelectCommand(){
		// Nothing is sent after setSelectCommand(null).
		if (listScreen.selectCommand != null)
			internalListener.commandAction(listScreen.selectCommand, listScreen);
	}
	
	private CommandListener commandListener;

	private Command selectCommand = List.SELECT_COMMAND;

	/**
	 * Forwards to the listener set by setCommandListener and turns Displayable.OK into
	 * DISMISS_COMMAND. When no listener is set, the command is dropped.
	 */
	CommandListener internalListener = new CommandListener() {

		@Override
		public void commandAction(Command command, Displayable displayable) {
			if (commandListener != null) {
				if (command == Displayable.OK) {
					command = Displayable.DISMISS_COMMAND;
				}
				commandListener.commandAction(command, displayable);
			}
		}
	};
}
