// Stand-in for the SlideSwitch widget library, which is not served here: a framework Switch that
// reports its changes through the library's SlideListener.
package com.leaking.slideswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SlideSwitch extends Switch {

    public interface SlideListener {
        void open();

        void close();
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean open) {
        setChecked(open);
    }

    public void setSlideListener(final SlideListener listener) {
        setOnCheckedChangeListener((button, checked) -> {
            if (checked) listener.open();
            else listener.close();
        });
    }
}
