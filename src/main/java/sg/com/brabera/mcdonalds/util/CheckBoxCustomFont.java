package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's CheckBox, usable from layouts; it shows the platform font.
 */
public class CheckBoxCustomFont extends CheckBox {

    public CheckBoxCustomFont(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public CheckBoxCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
