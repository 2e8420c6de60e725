// Stand-in for ToggleSwitch 1.x's belka.us.androidtoggleswitch.widgets.ToggleSwitch: a row of labelled toggles, one
// of them on. The labels are the TextViews the layout puts inside it; the first one starts on. Tapping a toggle
// turns it on (the others off) and tells the listener its position.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitch extends LinearLayout {
    private OnToggleSwitchChangeListener listener;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                check(position);
                if (listener != null) {
                    listener.onToggleSwitchChangeListener(position, true);
                }
            });
        }
        check(0);
    }

    private void check(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View toggle = getChildAt(i);
            toggle.setSelected(i == position);
            toggle.setBackgroundColor(i == position ? Color.rgb(0, 150, 136) : Color.LTGRAY);
            if (toggle instanceof TextView) {
                ((TextView) toggle).setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
            }
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }
}
