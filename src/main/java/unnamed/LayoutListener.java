/*
 * On each insets pass the root gets left, top and right system bar padding. The bottom inset
 * becomes the list's bottom padding and lifts the button by the same amount. The insets are passed
 * on unconsumed, and activity is stored but not read.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import idm.internet.download.manager.sdk.demo.MainActivity;

/** Keeps the main screen clear of the system bars: the root is padded, the list's end and the add button lifted. */
public final class LayoutListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final RecyclerView list;
    public final ExtendedFloatingActionButton button;

    public LayoutListener(MainActivity activity, RecyclerView list, ExtendedFloatingActionButton button) {
        this.activity = activity;
        this.list = list;
        this.button = button;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, 0);
        // With clipping to padding off, items draw into the bottom padding while the last item can
        // still scroll above the bar; with it on, the padding would show as a blank strip.
        list.setClipToPadding(false);
        list.setPadding(0, 0, 0, bars.bottom);
        // A negative translation moves the button up; for example, a 48 px bottom bar gives a
        // translationY of -48.
        button.setTranslationY(-bars.bottom);
        return insets;
    }
}
