/*
 * Models a progress gauge item as a value and a maximum, and builds an Android label and a
 * horizontal ProgressBar for it, with step buttons when it is interactive. setValue and
 * applyMaxValue change the fields, clamp the value and send a UI message. handleMessageUI copies
 * the field into the views, which exist only after buildUI. A maximum of INDEFINITE makes the
 * value one of the four state constants instead of a count.
 */
package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.microedition.MidpUtil;

public class Gauge extends Item
{

	ProgressBar progressBar;
	TextView labelView;
	private ImageButton decrementButton;
	private ImageButton incrementButton;
	public static final int INDEFINITE = -1;
	public static final int CONTINUOUS_IDLE = 0;
	public static final int INCREMENTAL_IDLE = 1;
	public static final int CONTINUOUS_RUNNING = 2;
	public static final int INCREMENTAL_UPDATING = 3;

	/**
	 * The maximum is stored unchecked here; buildUI validates it and the initial value.
	 */
	public Gauge(String label, boolean interactive, int maxValue, int initialValue)
	{
		super(label);
		this.maxValue = maxValue;
		this.interactive = interactive;
		this.initialValue = initialValue;
		setValue(initialValue);
	}

	/**
	 * Throws IllegalArgumentException if an INDEFINITE gauge starts outside CONTINUOUS_IDLE to
	 * INCREMENTAL_UPDATING, and applyMaxValue below rejects an invalid maximum.
	 */
	@Override
	final void buildUI()
	{
		super.buildUI();
		container.setOrientation(LinearLayout.VERTICAL);
		if (maxValue == INDEFINITE)
		{
			if (initialValue < CONTINUOUS_IDLE || initialValue > INCREMENTAL_UPDATING) { throw new IllegalArgumentException(); }
		}
		synchronized (Display.updateLock)
		{
			labelView = new TextView(MidpUtil.pApp);
			labelView.setText(label);
			labelView.setGravity(Gravity.CENTER_HORIZONTAL);
			container.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			progressBar = new ProgressBar(MidpUtil.pApp,null,android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(maxValue);
			progressBar.setProgress(value);
			if (interactive)
			{
				LinearLayout controlLayout = new LinearLayout(MidpUtil.pApp);
				controlLayout.setOrientation(LinearLayout.HORIZONTAL);
				decrementButton = new ImageButton(MidpUtil.pApp);
				decrementButton.setImageResource(android.R.drawable.ic_media_previous);
				decrementButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Each press steps by one and clamps, so pressing at 0 stays at 0, then
						// calls notifyStateChanged.
						setValue(value - 1);
						notifyStateChanged();
					}
				});
				incrementButton = new ImageButton(MidpUtil.pApp);
				incrementButton.setImageResource(android.R.drawable.ic_media_next);
				incrementButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						setValue(value + 1);
						notifyStateChanged();
					}
				});
				controlLayout.addView(decrementButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				controlLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				controlLayout.addView(incrementButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				container.addView(controlLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				cachedWidth=controlLayout.getWidth();
			}
			else
			{
				container.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				 cachedWidth=progressBar.getWidth();
			}
			// The max is applied first, so the value is clamped against the new range.
			applyMaxValue(maxValue);
			setValue(value);
			progressBar.setOnFocusChangeListener(focusListener);
		}
	}

	@Override
	public void setLabel(String label)
	{
		super.setLabel(label);
		sendUIMessage(UI_LABEL);
	}

	/**
	 * Each view update runs only if buildUI has created the view; before that, the fields alone
	 * hold the state.
	 */
	@Override
	void handleMessageUI(int msgInt)
	{
		switch (msgInt)
		{
		case UI_LABEL:
			if (labelView != null)
			{ labelView.setText(label); }
			break;
		case UI_GAUGE_VALUE:
			if (progressBar != null)
			{ progressBar.setProgress(value); }
			break;
		case UI_GAUGE_MAX_VALUE:
			if (progressBar != null)
			{ progressBar.setMax(maxValue); }
			break;
		default:
			break;
		}
	}

	// layout attribute is not applicable for gauge
	@Override
	public void setLayout(int layout)
	{}

	@Override
	public void addCommand(Command cmd)
	{
		// A gauge inside an Alert may not take commands; the same rule guards setDefaultCommand.
		if (screen instanceof Alert) { throw new IllegalStateException("Gauge contained within an Alert"); }
		super.addCommand(cmd);
	}

	// even though that Item has preferred size functionality,
	// we will not provide it
	@Override
	public void setPreferredSize(int width, int height)
	{}

	@Override
	public void setDefaultCommand(Command cmd)
	{
		if (screen instanceof Alert) { throw new IllegalStateException("Gauge contained within an Alert"); }
		defaultCommand = cmd;
	}

	/**
	 * Clamps before updating the view, e.g. 12 with a maximum of 10 stores 10.
	 */
	public void setValue(int value)
	{
		this.value = value;
		clampValue();
		sendUIMessage(UI_GAUGE_VALUE);
	}

	/**
	 * The buttons and setValue keep value, and the progress bar shows it.
	 */
	public int getValue()
	{
		return value;
	}

	public void setMaxValue(int maxValue)
	{
		synchronized (Display.updateLock)
		{
			applyMaxValue(maxValue);
		}
	}

	public int getMaxValue()
	{ return maxValue; }

	public boolean isInteractive()
	{ return interactive; }

	/**
	 * With INDEFINITE, any value outside 0 to 3 resets to CONTINUOUS_IDLE, e.g. 5 becomes 0;
	 * otherwise the value is held in 0 to maxValue, e.g. -3 becomes 0.
	 */
	private void clampValue()
	{
		if (maxValue == INDEFINITE)
		{
			if (value < CONTINUOUS_IDLE || value > INCREMENTAL_UPDATING)
				value = CONTINUOUS_IDLE;
		}
		else
		{
			if (value < 0)
				value = 0;
			else if (value > maxValue)
				value = maxValue;
		}
	}

	private void applyMaxValue(int maxValue)
	{
		// Zero is always rejected, and a negative maximum is allowed only when it is INDEFINITE
		// and the gauge is not interactive; e.g. -1 on an interactive gauge throws.
		if (maxValue <= 0 && (interactive || maxValue != INDEFINITE)) { throw new IllegalArgumentException(); }

		int oldMaxValue = this.maxValue;
		this.maxValue = maxValue;
		// Switching between INDEFINITE and a real maximum resets the value to 0, since a state
		// constant is not a count and a count is not a state constant; INDEFINITE to INDEFINITE
		// keeps the value.
		if (oldMaxValue == INDEFINITE)
		{
			if (maxValue > INDEFINITE)
			{ value = 0; }
		}
		else if (maxValue == INDEFINITE)
		{ value = 0; }
		clampValue();
		sendUIMessage(UI_GAUGE_MAX_VALUE);
	}

	private int maxValue = 0;
	private int value, initialValue = 0;
	private boolean interactive;
	private int cachedWidth;
}
