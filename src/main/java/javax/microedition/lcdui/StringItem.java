/*
 * Shows a label and a text value as two TextViews side by side in the item's container, in PLAIN,
 * BUTTON or HYPERLINK style. The constructor and setText change fields under Display.updateLock.
 * Views are built later in buildUI, and setText reaches the value view only through a
 * UI_STRINGITEM_TEXT message handled in handleMessageUI. Focus on either view tints the container
 * green and notifies the owner.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.MidpUtil;

public class StringItem extends Item {

	public StringItem(String label, String text) {
		this(label, text, PLAIN);
	}

	public StringItem(String label, String text, int appearanceMode) {
		super(label);
		synchronized (Display.updateLock) {
			// Any mode other than the three named here throws IllegalArgumentException.
			switch (appearanceMode) {
			case Item.BUTTON:
			case Item.HYPERLINK:
			case Item.PLAIN:
				this.appearanceMode = appearanceMode;
				break;
			default:
				throw new IllegalArgumentException();
			}
			this.text = text;
			textFont = Screen.CONTENT_FONT;
			int fontHeight = textFont.getHeight();
			// minHeight ends as the larger of CONTENT_HEIGHT and the text font's height.
			minHeight = Screen.CONTENT_HEIGHT;
			if (minHeight < fontHeight)
				minHeight = fontHeight;
		}
	}

	@Override
	void buildUI() {
		super.buildUI();
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		labelView = new TextView(MidpUtil.pApp);
		if(label!=null)labelView.setText(label);
		labelView.setFocusable(true);
		labelView.setClickable(true);
		labelView.setFocusableInTouchMode(true);
		labelView.setTextColor(0xFF000000);
		labelView.setTypeface(Typeface.DEFAULT_BOLD);
		labelView.setOnFocusChangeListener(highlightListener);
		container.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		valueView = new TextView(MidpUtil.pApp);
		valueView.setText(text);
		valueView.setFocusable(true);
		valueView.setFocusableInTouchMode(true);
		valueView.setClickable(true);
		valueView.setTextColor(0xFF000000);
		valueView.setOnFocusChangeListener(highlightListener);
		container.addView(valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		
		// BUTTON gives both views a grey background and HYPERLINK underlines the value. In both, a
		// click on the value goes to defaultCommandClick; PLAIN adds no click handler.
		switch (appearanceMode) {
		case BUTTON:
			labelView.setBackgroundColor(0xFFCCCCCC);
			valueView.setBackgroundColor(0xFFCCCCCC);
			valueView.setOnClickListener(defaultCommandClick);
			break;
		case HYPERLINK:
			valueView.setLinksClickable(true);
			valueView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			valueView.setOnClickListener(defaultCommandClick);
			break;
		default:
			break;
		}
	}
	
	View.OnFocusChangeListener highlightListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			LinearLayout parent;
			
			// The color is read from the view whose focus changed and is applied to its parent,
			// the LinearLayout container, when focus leaves.
			int defaultColor = v.getSolidColor();
			parent = (LinearLayout) v.getParent();
			int green = 0xFF00FF00;
			
			if (hasFocus)
			{
				notifyOwnerChanged();
				parent.setBackgroundColor(green);
			}
			else
				parent.setBackgroundColor(defaultColor);
		}
	};

	TextView labelView;
	TextView valueView;

	public String getText() {
		return text;
	}

	/**
	 * The text is stored under the lock. The view is updated later, in handleMessageUI, when
	 * UI_STRINGITEM_TEXT arrives.
	 */
	public void setText(String text) {
		synchronized (Display.updateLock) {
			this.text = text;
			sendUIMessage(UI_STRINGITEM_TEXT);
		}
	}

	public int getAppearanceMode() {
		return appearanceMode;
	}

	public void setFont(Font font) {
		this.textFont = font;
	}

	public Font getFont() {
		return textFont;
	}

	private String text;

	private Font textFont;

	private int appearanceMode;

	private int minHeight;

	@Override
	public void setPreferredSize(int width, int height) {
	}

	@Override
	void handleMessageUI(int message) {
		// The view gets the current text field, so two setText calls made before the message is
		// handled both show the later text.
		switch (message) {
		case UI_STRINGITEM_TEXT:
			valueView.setText(text);
			break;
		}
	}
}
