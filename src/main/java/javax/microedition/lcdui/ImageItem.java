package javax.microedition.lcdui;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.MidpUtil;

/**
 * Shows the label above the image in a vertical container. Image changes reach the ImageView
 * through a UI message, not a direct call.
 */
public class ImageItem extends Item {
    TextView labelView;

    // ImageView in current SDK
    ImageView imageView;

    /*
     * Item's conventional layout directive: use platform default.
     */
    public static final int LAYOUT_DEFAULT = 0;

    /*
     * Layout directive: align items to the left of the display area.
     */
    public static final int LAYOUT_LEFT = 1;

    /*
     * Layout directive: align items to the right of the display area.
     */
    public static final int LAYOUT_RIGHT = 2;

    /*
     * Layout directive: center items horizontally in the display area.
     */
    public static final int LAYOUT_CENTER = 3;

    /*
     * The newline-before layout directive specifies that the item should be located on a new line.
     */
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;

    /*
     * Layout directive: content following this item should be located on a new line.
     */
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;

    /** image of this item */
    private Image image;

    /** text displayed when image can't be shown */
    private String altText;

    /** appearance mode of this item */
    private int appearanceMode;
    /**
     * Remembers BUTTON while the item has no commands, so adding a command again restores BUTTON
     * instead of HYPERLINK.
     */
    private int previousAppearanceMode;

    public ImageItem(String label, Image image, int layout, String altText) {
        super(label);

        // No handler exists before buildUI, so this message is dropped. buildUI posts the image
        // again once the view exists.
        updateImage(image);
        this.layout = layout;
        this.altText = altText;
    }

    void buildUI() {
        super.buildUI();
        container.setOrientation(LinearLayout.VERTICAL);

        labelView = new TextView(MidpUtil.pApp);
        // No label, no label text.
        labelView.setText(label == null ? "" : label + ":");
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(MidpUtil.pApp);
        // Must come after the ImageView is created and after super.buildUI has made the handler,
        // or the image would never be shown.
        setImage(image);

        container.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        applyLayout(layout);
        if (appearanceMode != PLAIN) {
            imageView.setOnClickListener(defaultCommandClick);
        }

        // TODO why the labelview and imageview can't focus?
        labelView.setOnFocusChangeListener(focusListener);
        imageView.setOnFocusChangeListener(focusListener);
    }

    public ImageItem(String label, Image image, int layout, String altText,
            int appearanceMode) {
        this(label, image, layout, altText);

        // The mode is checked after the base constructor has run; an invalid mode throws
        // IllegalArgumentException.
        synchronized (Display.updateLock) {
            switch (appearanceMode) {
            case Item.PLAIN:
            case Item.HYPERLINK:
            case Item.BUTTON:
                this.appearanceMode = appearanceMode;
                break;
            default:
                throw new IllegalArgumentException();
            }
        }

    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image img) {
        synchronized (Display.updateLock) {
            updateImage(img);
        }
    }

    /**
     * TODO: ALT text is missing in appearance
     */
    public String getAltText() {
        return altText;
    }

    public void setAltText(String text) {
        this.altText = text;
    }

    public int getLayout() {
        return super.getLayout();
    }

    public void setLayout(int layout) {
        super.setLayout(layout);
    }

    public int getAppearanceMode() {
        return appearanceMode;
    }

    // Item.Overriden methods don't support synchronization, these methods are
    // package level
    // and will be called inside the Item class
    void addCommandImpl(Command command) {
        synchronized (Display.updateLock) {
            super.addCommandImpl(command);
            // The first command turns a PLAIN item into HYPERLINK, or into BUTTON if it was a
            // button before its commands were last removed.
            if (commandCount >= 1 && appearanceMode == PLAIN) {
                appearanceMode = previousAppearanceMode == BUTTON ? BUTTON
                        : HYPERLINK;
                if (container != null) {
                    container.invalidate();
                }
            }
        }
    }

    @Override
    void removeCommandImpl(Command command) {
        synchronized (Display.updateLock) {
            super.removeCommandImpl(command);
            // Removing the last command drops the item to PLAIN and saves the old mode for
            // addCommandImpl.
            if (commandCount < 1 && appearanceMode != PLAIN) {
                previousAppearanceMode = appearanceMode;
                appearanceMode = PLAIN;
            }
        }
    }

    private void updateImage(Image img) {
        this.image = img;
        sendUIMessage(Item.UI_IMAGEITEM_IMAGE);
    }

    @Override
    void handleMessageUI(int what) {
        switch (what) {
        case UI_IMAGEITEM_IMAGE: {
            if (imageView != null) {
                // Reads the image field at handling time, so several quick setImage calls all show
                // the latest image.
                imageView.setImageBitmap(image == null ? null : image.mImage);
            }
            break;
        }
        default: {
            break;
        }
        }
    }
}
