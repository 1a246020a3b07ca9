/*
 * Keeps a text box's text and settings in fields until show() creates a TextBoxEditor, then
 * delegates to it. Before the editor exists, getters and editing calls work on the StringBuffer
 * and fields, and setters only store values, because no handler exists yet. ensureEditor copies
 * the title, text, size, constraints, ticker, listener and commands into the new editor and
 * creates the handler. After that, setters post UI_SCREEN_UPDATE or UI_SCREEN_COMMANDBAR, and the
 * handler pushes the fields to the editor on the thread that created it.
 */
package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

/**
 * 文本编辑器
 */
public class TextBox implements Screen 
{

	Vector<Command> commands=new Vector<Command>();

	private String title;
	
	private StringBuffer text =new StringBuffer();
	
	private int maxSize;
	
	private int constraints;
	/**
	 * 编辑方式
	 */
	private String inputMode;
	
	private Ticker ticker;
	
	TextBoxEditor editor;
	
	private CommandListener listener;
	
	public TextBox(String title, String text, int maxSize, int constraints)
	{
		this.title=title;
		this.text.append(text);
		this.maxSize=maxSize;
		this.constraints=constraints;
	}
	
	/**
	 * 确保编辑框已经创建
	 */
	private final void ensureEditor(){
		// Within this class the editor is set only here, so once it exists later calls skip
		// construction.
		if(editor==null){
			MidpUtil.checkLooper();
			editor=new TextBoxEditor(this.title, this.text.toString(), this.maxSize, this.constraints);
			editor.setCommands(this.commands);
			
			editor.setTicker(getTicker());
			editor.setCommandListener(this.listener);
			createHandler();
		}
		// This runs on every call, so each non-null command gets this box as its handle, whether
		// the editor is new or not.
		for(Command c: commands){
				if(c!=null){
					c.handle = this;
				}
			}
	}
	
	public final void show(){
		ensureEditor();
		// Calling show() on an editor that is already showing is skipped.
		if(!editor.isShowing())editor.show();
	}
	
	/**
	 * 获得文本内容
	 */
	public String getString(){
		// Once the editor exists, its text field holds the one text: typing and the setters.
		if(editor!=null)return editor.getText();
		return text.toString();
	}
	
	/**
	 * 设置字符串
	 */
	public void setString(String str){
		this.text.setLength(0);
		this.text.append(str);
		if(editor!=null)editor.setText(str);
	}
	
	/**
	 * Copies the stored text while no editor exists.
	 */
	public int getChars(char[] data){
		if(editor!=null)return editor.getChars(data);
		this.text.getChars(0, text.length(), data, 0);
		return text.length();
	}
	
	public void setChars(char[] data, int offset, int length){
		// Copies length chars starting at offset. The buffer is kept in step with the editor, as
		// in setString.
		this.text.setLength(0);
		this.text.append(data, offset, length);
		if(editor!=null)editor.setText(this.text.toString());
	}
	
	public void insert(String src,int position){
		// With an editor, the buffer is left unchanged and only the editor's text changes.
		if(editor!=null)editor.insertText(src, position);
		else this.text.insert(position, src);
	}
	
	public void insert(char[] data,int offset,int length,int position){
		if(editor!=null)editor.insertChars(data, offset, length, position);
		else this.text.insert(position, data, offset, length);
	}
	
	/**
	 * Changes the editor's text once it exists. StringBuffer.delete clamps an end past the text:
	 * with 5 chars, delete(3, 10) leaves 3.
	 */
	public void delete(int offset,int length){
		if(editor!=null)editor.delete(offset, length);
		else this.text.delete(offset, offset + length);
	}
	
	public int getMaxSize(){
		if(editor!=null)return editor.getMaxSize();
		return this.maxSize;
	}
	
	/**
	 * Returns the value just stored. The editor's limit changes only when the update message is
	 * handled.
	 */
	public int setMaxSize (int maxSize){
		this.maxSize = maxSize;
		onContentChanged();
		return this.maxSize;
	}
	
	public int size(){
		if(editor!=null)return editor.size();
		return text.length();
	}
	
	public int getCaretPosition(){
		if(editor!=null)return editor.getCaretPosition();
		return 0;
	}
	
	public void setConstraints(int constraints){
		this.constraints = constraints;
		onContentChanged();
	}
	
	public int getConstraints(){
		if(editor!=null) return editor.getConstraints();
		return this.constraints;
	}
	
	public void setInitialInputMode(String characterSubset){
		this.inputMode = characterSubset;
		onContentChanged();
	}
	
	@Override
	public void setTitle(String title) {
		this.title=title;
		onContentChanged();
	}

	@Override
	public void setTicker(Ticker ticker) {
		this.ticker = ticker;
		onContentChanged();
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void sizeChanged(int w, int h) {
		
	}

	@Override
	public Ticker getTicker() {
		return ticker;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getHeight() {
		// Both sizes are 0 until an editor exists.
		if(editor!=null) return editor.getHeight();
		return 0;
	}

	@Override
	public int getWidth() {
		if(editor!=null) return editor.getWidth();
		return 0;
	}

	@Override
	public boolean isShown() {
		return Display.getMainDisplay().isCurrent(this);
	}

	@Override
	public void addCommand(Command cmd) {
		if(cmd==null){
			throw new NullPointerException();
		}
		// DISMISS_COMMAND is never stored or removed. A command added twice is stored twice in the
		// Vector, and removeCommand takes out only the first copy.
		if(cmd==DISMISS_COMMAND)return;
		cmd.handle = this;
		commands.add(cmd);
		onCommandChanged();
	}

	@Override
	public void removeCommand(Command cmd) {
		if(cmd==DISMISS_COMMAND)return;
		commands.remove(cmd);
		onCommandChanged();
	}

	@Override
	public void setCommandListener(CommandListener l) {
		this.listener = l;
		onContentChanged();
	}
	
	private Handler handler;
	
	@Override
	public void onContentChanged() {
		if(handler!=null){
			handler.sendEmptyMessage(Screen.UI_SCREEN_UPDATE);
		}
	}

	@Override
	public void onCommandChanged() {
		if(handler!=null){
			handler.sendEmptyMessage(Screen.UI_SCREEN_COMMANDBAR);
		}
	}

	@Override
	public void dismiss() {
		if(editor!=null)
			editor.dismiss();
	}
	
	/**
	 * new Handler() binds to the Looper of the calling thread, which is the thread that ran
	 * show(), so the messages are handled there.
	 */
	private void createHandler() {
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				if(Config.isDebug)Log.i("UI", "handleMessage:"+msg.what);
				if(editor==null)return;
				switch(msg.what){
				case Screen.UI_SCREEN_UPDATE:{
					editor.setTitle(title);
					editor.setTicker(getTicker());
					editor.setMaxSize(maxSize);
					editor.setInitialInputMode(inputMode);
					editor.setConstraints(constraints);
					editor.setCommandListener(listener);
					break;
				}
				case Screen.UI_SCREEN_COMMANDBAR:{
					editor.setCommands(commands);
					editor.refreshCommands();
					break;
				}
				}
				super.handleMessage(msg);
			}
			
		};
	}
}
