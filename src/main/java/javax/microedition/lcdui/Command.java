/*
 * Holds an LCDUI command's short and long labels, its type and its priority. The constructors
 * require a non-null short label and a type from SCREEN to ITEM, while the priority is kept as
 * given without a range check.
 */
package javax.microedition.lcdui;

public class Command {
	// The value for usage type command.
	public final static int SCREEN = 1;
	public final static int BACK = 2;
	public final static int CANCEL = 3;
	public final static int OK = 4;
	public final static int HELP = 5;
	public final static int STOP = 6;
	public final static int EXIT = 7;
	public final static int ITEM = 8;

	String label;
	String longLabel;
	private int cachedHash;
	int priority;

	int commandType;
	Object handle;

	public Command(String label, int commandType, int priority) {
		this(label, null, commandType, priority);
	}

	public Command(String shortLabel, String longLabel, int commandType,
			int priority) {
		// The type is checked first, so a bad type throws IllegalArgumentException even when the
		// label is also null.
		setTypeAndPriority(commandType, priority);
		setLabels(shortLabel, longLabel);
	}

	public String getLabel() {
		return label;
	}

	public String getLongLabel() {
		return longLabel;
	}

	public int getCommandType() {
		return commandType;
	}

	public int getPriority() {
		return priority;
	}


	/**
	 * Caches and returns Object's identity hash, since the class does not override hashCode.
	 */
	int assignKey() {
		cachedHash = hashCode();
		return cachedHash;
	}

	private void setLabels(String shortLabel, String longLabel) {
		if (shortLabel == null) {
			throw new NullPointerException();
		}

		this.label = shortLabel;
		this.longLabel = longLabel;
	}

	private final void setTypeAndPriority(int type, int priority) {
		if (type < SCREEN || type > ITEM) {
			throw new IllegalArgumentException();
		}

		this.commandType = type;
		this.priority = priority;
	}
}
