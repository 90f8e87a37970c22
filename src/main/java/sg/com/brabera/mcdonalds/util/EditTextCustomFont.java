package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText, usable from layouts. It can show a fixed prefix (such as a country code)
 * before the typed text; the prefix is drawn, not part of the text.
 */
public class EditTextCustomFont extends EditText {

    private String prefix = "";
    private boolean prefixVisible;

    public EditTextCustomFont(Context context) {
        super(context);
    }

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        // Layout is redone because the left padding depends on the prefix.
        requestLayout();
        invalidate();
    }

    public void setPrefixVisible(Boolean visible) {
        prefixVisible = visible;
        requestLayout();
        invalidate();
    }

    /** Leaves room for the prefix before the text. */
    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // The prefix width is rounded up so text never overlaps it; e.g. 31.2 px reserves 32.
        return prefixVisible ? padding + (int) Math.ceil(getPaint().measureText(prefix)) : padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prefixVisible) {
            // Drawn at the padding without the prefix, so it sits left of the text; adding
            // getScrollX keeps it still when the text scrolls.
            canvas.drawText(prefix, super.getCompoundPaddingLeft() + getScrollX(), getBaseline(), getPaint());
        }
    }
}
