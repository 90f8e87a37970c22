package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, usable from layouts; it shows the platform font.
 */
public class ButtonCustomFont extends Button {

    public ButtonCustomFont(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
