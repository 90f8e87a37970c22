package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, usable from layouts; it shows the platform font.
 */
public class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor. Without it the view cannot be used in XML.
     */
    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
