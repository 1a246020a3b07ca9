/*
 * Implements a MIDP text field on an Android EditText, keeping the content, maximum size and
 * constraints in fields that are the source of truth. Public setters change a field and post a UI
 * message with sendUIMessage; handleMessageUI later copies that field into the editor, and since
 * it uses editor without a null check it relies on buildUI or buildMultiLineUI having built it. In
 * the other direction a TextWatcher copies the user's typing back into text. Constraints pack an
 * input type in the low 16 bits and flag bits above, which applyInputConstraints turns into
 * Android input types, key listeners and a password mask.
 */
package javax.microedition.lcdui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.text.method.TextKeyListener.Capitalize;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.MidpUtil;

/**
 * <h2>文本编辑域</h2>
 */
public class TextField extends Item {

	// 可显示任何字符
	public static final int ANY = 0;

	// 电子邮件地址
	public static final int EMAILADDR = 1;

	// 仅输入整数
	public static final int NUMERIC = 2;

	// 电话号码
	public static final int PHONENUMBER = 3;

	// URL地址
	public static final int URL = 4;

	// 输入十进制数
	public static final int DECIMAL = 5;

	// 显示为星号或相似的符号(密码域)
	public static final int PASSWORD = 0x00010000;

	// 不可编辑
	public static final int UNEDITABLE = 0x00020000;

	// 敏感；不存储到词典中
	public static final int SENSITIVE = 0x00040000;

	// 不使用输入法预测
	public static final int NON_PREDICTIVE = 0x00080000;

	// 首字母大写
	public static final int INITIAL_CAPS_WORD = 0x00100000;

	// 每个句子的第一个词的首字母大写
	public static final int INITIAL_CAPS_SENTENCE = 0x00200000;

	// 输入类型位
	public static final int CONSTRAINT_MASK = 0xFFFF;

	
	/**
	 * Nothing is validated here; an out-of-range type throws only once setConstraints runs, at the
	 * latest from a build method.
	 */
	public TextField(final String label, final String text,
			final int maxSize, final int constraints) {
		super(label);
		this.text = text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	@Override
	void buildUI() {
		super.buildUI();
		container.setOrientation(LinearLayout.HORIZONTAL);
		// Single-line mode: typing notifies the Form, and handleMessageUI leaves the line settings
		// alone.
		multiline = false;
		labelView = new TextView(MidpUtil.pApp);
		editor = new EditText(MidpUtil.pApp);
		labelView.setText(label);
		editor.setText(text);
		container.addView(labelView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(editor, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		// Like setConstraints below, this only posts a message; the length filter reaches the
		// editor when handleMessageUI runs.
		setMaxSize(maxSize);
		int labelWidth = 0;
		if (labelView != null) {
			labelWidth = (int) labelView.getPaint().measureText(label);
		}
		// Example: a 480-pixel screen with a label measuring 100 pixels gives an editor 360 pixels
		// wide.
		int editWidth = MidpUtil.getFullScreenWidth() - labelWidth - 20;
		editor.setWidth(editWidth);
		setConstraints(constraints);
		editor.setOnFocusChangeListener(focusListener);
		labelView.setOnFocusChangeListener(focusListener);
		// Attached after the initial setText, so the starting text does not trigger it.
		editor.addTextChangedListener(typing);
	}

	/**
	 * The user's edits update the one stored text and tell the Form's listener; text the MIDlet
	 * sets is already in text.
	 */
	private final TextWatcher typing = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// E.g. setString("abc") stores "abc" first, so the callback from the editor's later
			// setText finds the two equal and sends no notification.
			if (!s.toString().equals(text)) {
				text = s.toString();
				if (!multiline) {
					notifyStateChanged();
				}
			}
		}
	};

	/**
	 * 生成多行TextField
	 */
	void buildMultiLineUI() {
		// Unlike buildUI, no label view is made, so labelView stays null in this layout.
		super.buildUI();
		multiline = true;
		editor = new EditText(MidpUtil.pApp);
		editor.setText(text);
		configureMultiLine();
		setMaxSize(maxSize);
		editor.setWidth(MidpUtil.getFullScreenWidth() - 20);
		editor.setGravity(Gravity.TOP);
		container.addView(editor,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		setConstraints(constraints);
		editor.addTextChangedListener(typing);
	}

	/**
	 * Eight visible lines; handleMessageUI calls this after every message because the setInputType
	 * calls in applyInputConstraints make the editor single-line again.
	 */
	private void configureMultiLine() {
		editor.setSingleLine(false);
		editor.setLines(8);
		// setSingleLine(false) drops the transformation, so a password is hidden again.
		if ((constraints & PASSWORD) != 0) {
			editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * 返回此TextField对象的当前内容
	 */
	public String getString() {
		// The stored text: typing updates it, the setters change it, the editor shows it.
		return text;
	}

	/**
	 * 设置此TextField对象的当前内容
	 */
	public void setString(final String text) {
		this.text = text;
		sendUIMessage(UI_TEXTFIELD_TEXT);
	}

	/**
	 * 将此TextField对象的当前内容复制到字符数组中
	 */
	public int getChars(char[] data) {
		synchronized (Display.updateLock) {
			String str = text;
			if (data == null) {
				data = new char[str.length()];
			}
			// A shorter array makes the copy fail, rethrown as ArrayIndexOutOfBoundsException,
			// e.g. five characters into a three-element array; otherwise the text length is
			// returned.
			try {
				System.arraycopy(str.toCharArray(), 0, data, 0, str.length());
			} catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
			return str.length();
		}
	}

	/**
	 * 将字符数组的内容设置为此TextField对象的新内容
	 */
	public void setChars(final char[] data, final int offset, final int length) {
		// Throws IndexOutOfBoundsException when offset and length reach outside data.
		text = new String(data, offset, length);
		sendUIMessage(UI_TEXTFIELD_TEXT);
	}

	/**
	 * 将字符串的内容插入到此TextField中的指定位置
	 * 
	 * @param src
	 *            要被插入的字符串
	 * @param position
	 *            要插入的字符串的位置
	 */
	public void insert(final String src, final int position) {
		insert(src.toCharArray(), 0, src.length(), position);
	}

	/**
	 * 将字符数组的内容插入到此TextField的指定位置
	 * 
	 * @param data
	 *            包含要插入的字符的数组
	 * @param offset
	 *            offset要插入的数组中第一个字符的位置
	 * @param length
	 *            length要插入的字符数
	 * @param position
	 *            插入数据的此TextField的位置。
	 */
	public void insert(final char[] data, final int offset, final int length,
			final int position) {

		// Starts from the stored text, which holds the edits made in the editor. A position
		// outside 0..size() throws StringIndexOutOfBoundsException.
		final StringBuffer buffer = new StringBuffer(getString());
		buffer.insert(position, data, offset, length);
		text = buffer.toString();
		sendUIMessage(UI_TEXTFIELD_TEXT);
	}

	/**
	 * 从此TextField中删除字符
	 * 
	 * @param offset
	 *            要删除的第一个字符的位置
	 * @param length
	 *            要删除的字符数
	 */
	public void delete(final int offset, final int length) {
		final StringBuffer buffer = new StringBuffer(getString());
		// StringBuffer.delete clamps an end past the text: offset 3, length 10 on "hello" leaves
		// "hel"; an offset past the end or a negative length throws
		// StringIndexOutOfBoundsException.
		buffer.delete(offset, offset + length);
		text = buffer.toString();
		sendUIMessage(UI_TEXTFIELD_TEXT);
	}

	/**
	 * 返回字段的最大尺寸
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * 设置最大尺寸
	 */
	public int setMaxSize(final int maxSize) {
		// Not checked against the current size or for negatives; returns the value passed in.
		this.maxSize = maxSize;

		sendUIMessage(UI_TEXTFIELD_MAX_SIZE);
		return maxSize;
	}

	/**
	 * 返回TextField中的字符数
	 */
	public int size() {
		return getString().length();
	}

	/**
	 * 返回光标位置
	 */
	public int getCaretPosition() {
		// Before a build method has made the editor, the caret is reported as 0.
		if (editor != null) {
			return editor.getSelectionStart();
		}
		return 0;
	}

	/**
	 * 设置约束值，输入约束可以包括以下内容：
	 * ANY,EMAILADDR,NUMERIC,PHONENUMBER,URL,DECIMAL,PASSWORD,UNEDITABLE,SENSITIVE,NON_PREDICTIVE
	 * INITIAL_CAPS_WORD,INITIAL_CAPS_SENTENCE
	 * 例如NUMERIC|UNEDITABLE|NON_PREDICTIVE|INITIAL_CAPS_WORD
	 */
	public void setConstraints(int constraints) {
		// Only the low 16 bits are validated: 6 or 0x10006 throws, while any combination of upper
		// flag bits passes.
		if (((constraints & CONSTRAINT_MASK) < 0) || ((constraints & CONSTRAINT_MASK) > DECIMAL)) {
			throw new IllegalArgumentException();
		}
		this.constraints = constraints;

		sendUIMessage(UI_TEXTFIELD_CONSTRAINTS);
	}
	
	/**
	 * 解析输入类型并设置到编辑框
	 */
	private void applyInputConstraints() {

		// Example: NUMERIC|PASSWORD (0x10002) splits into type 2 and variation 0x10000.
		int typeConstraint = constraints & CONSTRAINT_MASK;
		int variation = (constraints >> 16 & 0xFFFF) << 16;

		boolean editable = (UNEDITABLE & constraints) != UNEDITABLE;
		editor.setEnabled(editable);
		// Each call starts from plain text input and listener, so switching from, say, NUMERIC
		// back to ANY drops the digits-only listener.
		editor.setInputType(InputType.TYPE_CLASS_TEXT);
		editor.setKeyListener(new TextKeyListener(Capitalize.NONE, true) {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}
		});

		switch (typeConstraint) {
		case NUMERIC:
			// a sign and digits
			editor.setInputType(InputType.TYPE_CLASS_NUMBER);
			editor.setKeyListener(new DigitsKeyListener(true, false));
			break;
		case EMAILADDR:
			editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			editor.setKeyListener(new TextKeyListener(Capitalize.NONE,
					true) {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				}
			});
			break;
		case PHONENUMBER:
			// Only the ten digits are accepted, so '+', '*' and '#' cannot be typed.
			editor.setKeyListener(new NumberKeyListener() {
				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});

			editor.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case URL:
			editor.setKeyListener(new TextKeyListener(Capitalize.NONE,
					true) {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				}
			});
			editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case DECIMAL:
			// a sign, digits and a point
			editor.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editor.setKeyListener(new DigitsKeyListener(true, true));
			break;
		case ANY:
		default:
			break;
		}

		// Read after the type switch so the caps cases add their flag to the chosen class, e.g.
		// EMAILADDR|INITIAL_CAPS_WORD keeps the e-mail variation.
		final int inputType = editor.getInputType();

		// SENSITIVE, NON_PREDICTIVE and UNEDITABLE are left out of the match, so PASSWORD|SENSITIVE
		// (0x50000) still hides the text. UNEDITABLE in any combination was already applied above.
		switch (variation & ~(UNEDITABLE | SENSITIVE | NON_PREDICTIVE)) {
		// Cases match the remaining flags exactly, so two of PASSWORD, INITIAL_CAPS_WORD and
		// INITIAL_CAPS_SENTENCE together match no case and apply neither.
		case PASSWORD:
			editor.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			break;
		case UNEDITABLE:
			editor.setEnabled(false);
			break;
		case INITIAL_CAPS_WORD:
			editor.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | inputType);
			editor.setKeyListener(new TextKeyListener(Capitalize.WORDS,
					true) {
				@Override
				public int getInputType() {
					return InputType.TYPE_TEXT_FLAG_CAP_WORDS | inputType;
				}
			});
			break;
		case INITIAL_CAPS_SENTENCE:
			editor.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | inputType);
			editor.setKeyListener(new TextKeyListener(Capitalize.SENTENCES,
					true) {
				@Override
				public int getInputType() {
					return InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | inputType;
				}
			});
			break;
		case SENSITIVE:
		case NON_PREDICTIVE:
		case ANY:
		default:
			break;
		}
	}


	/**
	 * 返回当前约束值
	 */
	public int getConstraints() {
		return constraints;
	}

	/**
	 * 设置初始输入模式，此处不做处理
	 */
	public void setInitialInputMode(String characterSubset) {
	}

	/**
	 * 处理Message到UI界面上
	 */
	@Override
	void handleMessageUI(int what) {

		switch (what) {
		case UI_TEXTFIELD_TEXT: // 更新文本
			// The editor's filters apply to setText, so with maxSize 3, setString("hello") shows
			// "hel"; the watcher then stores "hel" in text and, in single-line mode, notifies.
			editor.setText(text);
			break;
		case UI_TEXTFIELD_CONSTRAINTS: // 更新约束
			applyInputConstraints();
			break;
		case UI_TEXTFIELD_MAX_SIZE: // 更新最大长度
			// The length limit goes in slot 0: it replaces whatever filter is first and keeps the
			// rest, or becomes the only filter.
			InputFilter[] filters = editor.getFilters();
			if (filters == null || filters.length < 1) {
				editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						maxSize) });
			} else {
				filters[0] = new InputFilter.LengthFilter(maxSize);
				editor.setFilters(filters);
			}
			break;
		default:
			break;
		}
		if (multiline) {
			configureMultiLine();
		}
	}

	/**
	 * Null in the multi-line layout, which has no label.
	 */
	TextView labelView;
	EditText editor;
	private String text;
	/**
	 * Set by whichever build method ran; decides whether edits notify and whether handleMessageUI
	 * reapplies the multi-line settings.
	 */
	private boolean multiline;
	private int maxSize;
	private int constraints;

}
