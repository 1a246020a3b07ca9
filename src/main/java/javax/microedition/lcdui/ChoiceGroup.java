/*
 * Backs an LCDUI choice list with Android widgets: radio buttons in a RadioGroup for EXCLUSIVE, a
 * column of check boxes for MULTIPLE, and a Spinner fed by ImageListAdapter for POPUP. The
 * element, image, font and selection arrays are the model. Public mutators change them under
 * Display.updateLock, and most then call refreshContent, which throws away the shown views and
 * rebuilds them for the mode. buildUI must run before anything is shown, because refreshContent
 * returns at once while container is null. User taps come back through the widget listeners into
 * applySelection and then notifyStateChanged.
 */
package javax.microedition.lcdui;

import android.R;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.MidpUtil;

public class ChoiceGroup extends Item implements Choice {
	/**
	 * Element strings by position. insertElement grows the array by four slots when itemCount
	 * reaches its length, and delete and deleteAll null the slots they free.
	 */
	private String[] elements;
	/**
	 * Number of live elements. The constructor counts only non-null strings, and checkIndex bounds
	 * every index by this value.
	 */
	private int itemCount;
	/**
	 * Images the widgets draw, kept parallel to elements. The array stays null until the
	 * constructor or storeElement supplies an image. For a mutable image it holds the copy that
	 * storeElement makes.
	 */
	private Image[] images;
	/**
	 * getImage prefers this entry over images, so a caller gets back the same mutable object it
	 * passed in.
	 */
	private Image[] originalImages; // null if the image is not a live copy
	/**
	 * Per-element fonts. setFont creates the array on first use, and getFont falls back to
	 * Screen.CONTENT_FONT for null entries.
	 */
	private Font[] fonts;

	/**
	 * Selected element for EXCLUSIVE and POPUP, or -1 when there is none. MULTIPLE keeps its state
	 * in selectedFlags instead.
	 */
	private int selectedIndex = -1;
	private int focusedIndex = -1;
	private int mode;
	/**
	 * Per-element check state. It is allocated only in MULTIPLE mode and grows by four alongside
	 * insertions.
	 */
	private boolean[] selectedFlags;
	private int minWidth = 80;

	protected RadioGroup radioGroup;
	protected Spinner spinnerBox;
	/**
	 * Check boxes in display order. The checked-change listener maps a box back to an index with
	 * indexOf.
	 */
	protected ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * One map per shown row, with the keys "img" and "info". The spinner adapter reads this list
	 * directly.
	 */
	ArrayList<Map<String, Object>> spinnerItems = new ArrayList<Map<String, Object>>();
	ImageListAdapter spinnerAdapter;

	private TextView labelView;
	private int fitPolicy;


	/**
	 * Starts empty: the zero-length array makes the first append grow storage to four slots.
	 */
	public ChoiceGroup(String label, int choiceType) {
		this(label, choiceType, new String[0], null);
	}

	public ChoiceGroup(String label, int choiceType, String[] stringElements,
			Image[] imageElements) {
		this(label, choiceType, stringElements, imageElements, false);
	}

	/**
	 * Rejects every type except EXCLUSIVE, MULTIPLE and POPUP, so IMPLICIT throws
	 * IllegalArgumentException before any field is set.
	 */
	ChoiceGroup(String label, int choiceType, String[] stringElements,
			Image[] imageElements, boolean appendChoice) {
		super(label);
		if (choiceType != EXCLUSIVE && choiceType != MULTIPLE && choiceType != POPUP) {
			throw new IllegalArgumentException();
		}

		this.mode = choiceType;
		this.elements = stringElements;
		this.images = imageElements;
		// originalImages starts all null, which marks the constructor's images as shared rather
		// than copied.
		if (images != null) {
			originalImages = new Image[images.length];
		}

		// Only non-null strings are counted. For example, {"a", null, "b"} gives an itemCount of 2
		// while the array keeps its length of 3.
		if (elements != null) {
			int len = 0;
			for (String e : elements) {
				if (e != null) {
					++len;
				}
			}
			itemCount = len;
		}
		if (choiceType == MULTIPLE) {
			// Flags are sized to the array length, not to itemCount, so their capacity matches
			// elements from the start.
			selectedFlags = new boolean[elements == null ? 0 : elements.length];
		}
	}

	@Override
	final void buildUI() {
		super.buildUI();

		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp1);
		labelView = new TextView(MidpUtil.pApp);
		labelView.setText(label);
		labelView.setGravity(Gravity.CENTER_VERTICAL);

		if (mode == POPUP) {
			spinnerBox = new Spinner(MidpUtil.pApp);
			// The adapter wraps spinnerItems, so the spinner's rows change by refilling that list
			// and calling notifyDataSetChanged.
			spinnerAdapter = new ImageListAdapter(MidpUtil.pApp,
					R.layout.simple_spinner_item, spinnerItems);
			spinnerBox.setAdapter(spinnerAdapter);
			spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		} else if (mode == EXCLUSIVE) {
			radioGroup = new RadioGroup(MidpUtil.pApp);
		}

		refreshContent();
	}

	private void refreshContent() { // to be called when appearance would change
		// Before buildUI there are no views to update, so model changes are simply kept for the
		// first build.
		if (container == null) {
			return;
		}
		container.removeAllViews();
		// The label is re-added first so that it stays above the widgets each layout method
		// appends.
		container.addView(labelView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		switch (mode) {
		case EXCLUSIVE:
			layoutRadioGroup();
			break;
		case MULTIPLE:
			layoutCheckBoxes();
			break;
		case POPUP:
			layoutSpinner();
			break;
		}
	}

	private void layoutRadioGroup() {
		if (elements == null)
			return;
		// Rebuilding checks a button; only the user's changes reach the listener.
		radioGroup.setOnCheckedChangeListener(null);
		radioGroup.removeAllViews();

		createRadioButtons();
		for (RadioButton rb : radioButtons) {
			radioGroup.addView(rb, new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// An EXCLUSIVE group with elements always shows a selection. When none is set yet, the
		// first element is chosen so that the model and the checked button agree.
		if (radioButtons.size() > 0) {
			if (selectedIndex == -1) {
				selectedIndex = 0;
			}
			radioButtons.get(selectedIndex).setChecked(true);
			applySelection(selectedIndex, true);
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the group take the vertical space left after the label.
		lp1.weight = 1.0f;
		container.addView(radioGroup, lp1);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// applySelection ignores an unchecked report in EXCLUSIVE mode, so only
						// the newly checked button changes selectedIndex before the change is
						// reported.
						applySelection(checkedId, radioButtons.get(checkedId).isChecked());
						notifyStateChanged();

					}
				});
		radioGroup.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Builds one check box per non-null element, seeded from selectedFlags. The checked state is
	 * set before the listener is attached, so seeding reports no change.
	 */
	private void layoutCheckBoxes() {
		if (elements == null)
			return;
		boolean isImgNull = (images == null);
		checkBoxList.clear();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == null)
				continue;
			CheckBox cb = new CheckBox(MidpUtil.pApp);
			cb.setTextColor(Color.MAGENTA);
			cb.setText(elements[i]);
			cb.setChecked(selectedFlags[i]);
			checkBoxList.add(cb);
			if(!isImgNull && images[i]!=null)
			{			
				Drawable image = new BitmapDrawable(images[i].mImage);
				// Images are drawn at 20 by 20 pixels beside the text, whatever their own size.
				image.setBounds(0, 0, 20, 20);
				cb.setCompoundDrawables(image, null, null, null);
			}
			
			
			container.addView(cb, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The box that changed sets its own flag, and the listener hears of it once.
					applySelection(checkBoxList.indexOf(buttonView), isChecked);
					notifyStateChanged();
				}
			});
			cb.setOnFocusChangeListener(focusListener);
		}
	}

	/**
	 * Refills the rows, re-adds the spinner under the label, and points it at the kept selection
	 * before attaching the listener.
	 */
	private void layoutSpinner() {
		if (elements == null)
			return;

		fillSpinnerItems();

		container.addView(spinnerBox, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		spinnerAdapter.notifyDataSetChanged();
		spinnerBox.setSelection(selectedIndex);
		spinnerBox
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// The spinner also calls this when it shows the selection already kept.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position != selectedIndex) {
							applySelection(position, true);
							notifyStateChanged();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spinnerBox.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Rebuilds the rows from scratch so that their order follows the current elements. Null
	 * strings are skipped, and a missing image is stored as a null "img" entry.
	 */
	private void fillSpinnerItems() {
		if (elements == null)
			return;

		spinnerItems.clear();


		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == null)
				continue;
			if (images != null && images[i] != null) {
				spinnerItems.add(createItem(elements[i], images[i]));
			} else {
				spinnerItems.add(createItem(elements[i], null));
			}
			spinnerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each row is a map that the adapter reads by the keys "img" and "info".
	 */
	private Map<String, Object> createItem(String text, Image image) {
		if (text == null) {
			throw new NullPointerException("");
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", image);
		item.put("info", text);
		return item;
	}

	/**
	 * Refills the shared radioButtons list and also returns it. Returns null when there are no
	 * elements.
	 */
	private ArrayList<RadioButton> createRadioButtons() {
		if (elements == null)
			return null;
		radioButtons.clear();
		boolean isImgNull = (images == null);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == null)
				continue;
			RadioButton rb = new RadioButton(MidpUtil.pApp);
			// the id doubles as the element index in the checked-change listener
			rb.setId(i);
			rb.setTextColor(Color.MAGENTA);
			rb.setText(elements[i]);
			if(!isImgNull && images[i] != null && images[i].mImage!=null){
				Drawable image = new BitmapDrawable(images[i].mImage);
				image.setBounds(0, 0, 20, 20);
				rb.setCompoundDrawables(image, null, null, null);
			}
		

			radioButtons.add(rb);
		}
		return radioButtons;
	}

	public int size() {
		return itemCount;
	}

	public String getString(int elementNum) {
		synchronized (Display.updateLock) {
			checkIndex(elementNum);
			return elements[elementNum];
		}
	}

	/**
	 * A mutable image passed to set, append or insert comes back as the caller's original, not as
	 * the live copy the widgets draw.
	 */
	public Image getImage(int elementNum) {
		synchronized (Display.updateLock) {
			checkIndex(elementNum);
			if (images != null) {
				return originalImages[elementNum] != null ? originalImages[elementNum]
						: images[elementNum];
			}
		}
		return null;
	}

	/**
	 * Make sure the element can be accepted to this object
	 */
	private void validateElement(String stringElement, Image imageElement) {
		// The image may be null; only the string is required.
		if (stringElement == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * Inserts at itemCount, so the new element takes the last index, which is returned.
	 */
	public int append(String stringPart, Image imagePart) {
		synchronized (Display.updateLock) {
			validateElement(stringPart, imagePart);
			return insertElement(itemCount, stringPart, imagePart);
		}
	}

	public void insert(int elementNum, String stringPart, Image imagePart) {
		synchronized (Display.updateLock) {
			// elementNum may equal itemCount, which appends. A larger value throws before any
			// state changes.
			if (elementNum < 0 || elementNum > itemCount) {
				throw new IndexOutOfBoundsException();
			}
			validateElement(stringPart, imagePart);
			insertElement(elementNum, stringPart, imagePart);
		}
	}

	public void delete(int elementNum) {
		synchronized (Display.updateLock) {
			checkIndex(elementNum);

			// Shifts the tail left by one in every parallel array, then clears the freed last
			// slot. Example: with 5 elements, deleting index 1 copies indices 2..4 onto 1..3 and
			// nulls index 4.
			if (elementNum != itemCount - 1) {
				// not the last element
				System.arraycopy(elements, elementNum + 1, elements, elementNum,
						itemCount - elementNum - 1);

				if (images != null) {
					System.arraycopy(images, elementNum + 1, images, elementNum,
							itemCount - elementNum - 1);
					System.arraycopy(originalImages, elementNum + 1,
							originalImages, elementNum,
							itemCount - elementNum - 1);
				}

				if (fonts != null) {
					System.arraycopy(fonts, elementNum + 1, fonts, elementNum,
							itemCount - elementNum - 1);
				}
				if (mode == MULTIPLE) {
					System.arraycopy(selectedFlags, elementNum + 1,
							selectedFlags, elementNum, itemCount - elementNum
									- 1);
				}
			}
			// After the shift, the freed last flag still holds the previous last element's state,
			// so it is cleared.
			if (mode == MULTIPLE) {
				selectedFlags[itemCount - 1] = false;
			}

			itemCount--;

			// clear the unused reference for better GC
			elements[itemCount] = null;
			if (images != null) {
				images[itemCount] = null;
				originalImages[itemCount] = null;
			}
			if (fonts != null) {
				fonts[itemCount] = null;
			}

			if (itemCount == 0) {
				// no elements left
				selectedIndex = -1;
				focusedIndex = -1;
			} else {
				// Indices after the removed one move down by one. If the removed element was
				// focused and was last, focus moves to the new last element. Example: 4 items,
				// focus 3, delete 3 gives itemCount 3 and focus 2.
				if (elementNum < focusedIndex) {
					focusedIndex--;
				} else if (elementNum == focusedIndex
						&& focusedIndex == itemCount) {
					focusedIndex = itemCount - 1;
				}

				// The same rule applies to the selection in EXCLUSIVE and POPUP. Deleting a
				// selected element that is not last leaves the selection on the element that moved
				// into its slot.
				if (mode != MULTIPLE) {
					if (elementNum < selectedIndex) {
						selectedIndex--;
					} else if (elementNum == selectedIndex
							&& selectedIndex == itemCount) {
						selectedIndex = itemCount - 1;
					}
				}
			}
			refreshContent();
		}
	}

	public void deleteAll() {
		// Nulls only the live slots and keeps the array capacity for later appends.
		synchronized (Display.updateLock) {
			// clear unused reference for better GC
			for (int i = 0; i < itemCount; i++) {
				elements[i] = null;
				if (images != null) {
					images[i] = null;
					originalImages[i] = null;
				}
				if (fonts != null) {
					fonts[i] = null;
				}
			}
			itemCount = 0;
			selectedIndex = -1;
			focusedIndex = -1;
			refreshContent();
		}
	}

	public void set(final int elementNum, String stringPart, Image imagePart) {
		// Replaces one element in place. Indices and the selection are unchanged.
		synchronized (Display.updateLock) {
			checkIndex(elementNum);
			validateElement(stringPart, imagePart);
			storeElement(elementNum, stringPart, imagePart);
		}
	}

	public boolean isSelected(int elementNum) {
		synchronized (Display.updateLock) {
			checkIndex(elementNum);
			if (mode == MULTIPLE) {
				return selectedFlags[elementNum];
			} else {
				return selectedIndex == elementNum;
			}
		}
	}

	/**
	 * Stays -1 in MULTIPLE mode, because only the other modes write selectedIndex.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getSelectedFlags(boolean[] selectedArray_return) {
		// Writes each element's state into the caller's array, clears entries past itemCount, and
		// returns how many are set. Example: EXCLUSIVE with 3 items, selection 1 and an array of
		// length 5 gives {false, true, false, false, false} and returns 1.
		synchronized (Display.updateLock) {
			checkFlags(selectedArray_return);

			int nSelected = 0;
			if (mode == MULTIPLE) {
				System.arraycopy(selectedFlags, 0, selectedArray_return, 0,
						itemCount);
				for (int i = 0; i < itemCount; i++) {
					if (selectedFlags[i]) {
						nSelected++;
					}
				}
				for (int i = itemCount; i < selectedArray_return.length; i++) {
					selectedArray_return[i] = false;
				}
			} else {
				for (int i = 0; i < selectedArray_return.length; i++) {
					selectedArray_return[i] = false;
				}
				if (selectedIndex != -1) {
					selectedArray_return[selectedIndex] = true;
					nSelected = 1;
				}
			}
			return nSelected;
		}
	}

	public void setSelectedIndex(int elementNum, boolean selected) {
		// Goes through applySelection, so selected=false is ignored in EXCLUSIVE, then rebuilds
		// the widgets to show the new state.
		synchronized (Display.updateLock) {
			applySelection(elementNum, selected);
			refreshContent();
		}
	}

	public void setSelectedFlags(boolean[] selectedArray) {
		synchronized (Display.updateLock) {
			checkFlags(selectedArray);

			if (itemCount == 0)
				return; // no element

			// for EXCLUSIVE and POPUP, use the first specified element if there's
			// any,
			// otherwise the first element
			// for MULTIPLE, use specified flags
			if (mode != MULTIPLE) {
				// Only the first itemCount entries are read, in both branches. Example: {false,
				// true, true} selects 1, and all false selects 0.
				int toSelect;
				for (toSelect = 0; toSelect < itemCount; toSelect++) {
					if (selectedArray[toSelect]) {
						break;
					}
				}
				if (toSelect == itemCount) {
					toSelect = 0;
				}

				applySelection(toSelect, true);
			} else {
				System.arraycopy(selectedArray, 0, selectedFlags, 0, itemCount);
			}

			refreshContent();
		}
	}

	public void setFitPolicy(int fitPolicy) {
		// The range is checked before taking the lock, so a bad value throws without touching
		// state.
		if (fitPolicy < TEXT_WRAP_DEFAULT || fitPolicy > TEXT_WRAP_OFF) {
			throw new IllegalArgumentException();
		}
		synchronized (Display.updateLock) {
			if (this.fitPolicy != fitPolicy) {
				this.fitPolicy = fitPolicy;
				refreshContent();
			}
		}
	}

	public int getFitPolicy() {
		return fitPolicy;
	}

	public void setFont(int elementNum, Font font) {
		synchronized (Display.updateLock) {
			checkIndex(elementNum);
			// The font array is sized to the element array's capacity, so it stays indexable by
			// any live element.
			if (fonts == null) {
				fonts = new Font[elements.length];
			}
			fonts[elementNum] = font;
		}
	}

	public Font getFont(int elementNum) {
		synchronized (Display.updateLock) {
			checkIndex(elementNum);
			return (fonts == null || fonts[elementNum] == null) ? Screen.CONTENT_FONT
					: fonts[elementNum];
		}
	}

	/**
	 * Updates only the model after checking the index; callers decide whether to rebuild views or
	 * notify listeners. In EXCLUSIVE, a deselect or a repeat of the current index does nothing.
	 * Otherwise the case falls through into POPUP, which sets selectedIndex unconditionally.
	 */
	private void applySelection(int elementNum, boolean selected) {
		checkIndex(elementNum);

		switch (mode) {
		case MULTIPLE:
			selectedFlags[elementNum] = selected;
			break;
		case EXCLUSIVE:
			if (selectedIndex == elementNum || !selected) {
				break;
			}
			selectedIndex = elementNum;
		case POPUP:
			selectedIndex = elementNum;
			break;
		case IMPLICIT:
			if (selected) {
				focusedIndex = selectedIndex = elementNum;
			}
			break;
		}
	}

	/**
	 * Stores the element at the given index and refreshes the UI.
	 */
	private void storeElement(int elementNum, String stringPart,
			Image imagePart) {
		elements[elementNum] = stringPart;

		// Image arrays are created at the first non-null image, sized to the element capacity so
		// that all arrays stay parallel.
		if (imagePart != null && images == null) {
			images = new Image[elements.length];
			originalImages = new Image[elements.length];
		}
		if (images != null) {
			if (imagePart == null || !imagePart.isMutable()) {
				// the image is null or immutable, just share the reference
				originalImages[elementNum] = null;
				images[elementNum] = imagePart;
			} else {
				// the image is mutable, keep the original one and maintain
				// a live copy
				originalImages[elementNum] = imagePart;
				images[elementNum] = Image.createImage(imagePart);
			}
		}
		refreshContent();
	}

	/**
	 * Inserts the element, shifting the following ones and adjusting the
	 * selection indices.
	 */
	private int insertElement(int elementNum, String stringPart,
			Image imagePart) {
		// When full, new arrays four slots larger are built with a gap at elementNum; otherwise
		// the tail shifts right in place. Example: capacity 4 with 4 items and an insert at 1
		// gives length 8, with old indices 1..3 copied to 2..4.
		if (itemCount == elements.length) {
			// need to grow
			String[] newElements = new String[elements.length + 4];
			System.arraycopy(elements, 0, newElements, 0, elementNum);
			System.arraycopy(elements, elementNum, newElements, elementNum + 1,
					itemCount - elementNum);
			elements = newElements;

			if (images != null) {
				Image[] newImages = new Image[images.length + 4];
				Image[] newOriginalImages = new Image[images.length + 4];
				System.arraycopy(images, 0, newImages, 0, elementNum);
				System.arraycopy(images, elementNum, newImages, elementNum + 1,
						itemCount - elementNum);
				System.arraycopy(originalImages, 0, newOriginalImages, 0,
						elementNum);
				System.arraycopy(originalImages, elementNum,
						newOriginalImages, elementNum + 1, itemCount
								- elementNum);
				images = newImages;
				originalImages = newOriginalImages;
			}
			if (fonts != null) {
				Font[] newFonts = new Font[fonts.length + 4];
				System.arraycopy(fonts, 0, newFonts, 0, elementNum);
				System.arraycopy(fonts, elementNum, newFonts, elementNum + 1,
						itemCount - elementNum);
				fonts = newFonts;
			}
		} else {
			System.arraycopy(elements, elementNum, elements, elementNum + 1,
					itemCount - elementNum);
			if (images != null) {
				System.arraycopy(images, elementNum, images, elementNum + 1,
						itemCount - elementNum);
				System.arraycopy(originalImages, elementNum, originalImages,
						elementNum + 1, itemCount - elementNum);
			}
			if (fonts != null) {
				System.arraycopy(fonts, elementNum, fonts, elementNum + 1,
						itemCount - elementNum);
			}
		}
		if (mode == MULTIPLE) {
			// Flag storage grows on its own check, because its length can differ from the elements
			// array.
			if (selectedFlags.length == itemCount) {
				boolean[] newSelectedFlags = new boolean[itemCount + 4];
				System.arraycopy(selectedFlags, 0, newSelectedFlags, 0,
						elementNum);
				System.arraycopy(selectedFlags, elementNum, newSelectedFlags,
						elementNum + 1, itemCount - elementNum);
				selectedFlags = newSelectedFlags;
			} else {
				System.arraycopy(selectedFlags, elementNum, selectedFlags,
						elementNum + 1, itemCount - elementNum);
			}

			selectedFlags[elementNum] = false;
		}

		// clear the new slot
		elements[elementNum] = null;
		if (images != null) {
			images[elementNum] = null;
			originalImages[elementNum] = null;
		}
		if (fonts != null) {
			fonts[elementNum] = null;
		}
		itemCount++;

		// fix the selection
		if (mode != MULTIPLE && (elementNum <= selectedIndex || selectedIndex == -1)) {
			selectedIndex++;
			focusedIndex = selectedIndex;
		} else if (elementNum <= focusedIndex || focusedIndex == -1) {
			focusedIndex++;
		}

		// storeElement fills the cleared slot and triggers the widget rebuild.
		storeElement(elementNum, stringPart, imagePart);
		return elementNum;
	}

	private void checkIndex(int elementNum) {
		if (elementNum < 0 || elementNum >= itemCount) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * A longer array is accepted; only the entries below itemCount are used.
	 */
	private void checkFlags(boolean[] selectedArray) {
		if (selectedArray == null) {
			throw new NullPointerException();
		}
		if (selectedArray.length < itemCount) {
			throw new IllegalArgumentException();
		}
	}


	@Override
	void handleMessageUI(int msg) {
	}
}
