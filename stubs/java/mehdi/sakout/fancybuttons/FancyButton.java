// Stand-in for the FancyButton widget library, which is not served here: a framework Button that
// shows the focus colour while pressed.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button, unlike the library's LinearLayout holding an icon and a text view; only the two
 * colours are applied.
 */
public class FancyButton extends Button {

    private int backgroundColor;
    private int focusBackgroundColor;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground();
    }

    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(focusBackgroundColor));
        background.addState(new int[]{}, new ColorDrawable(backgroundColor));
        setBackground(background);
    }
}
