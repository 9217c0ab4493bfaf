/*
 * SeekBar that has a SeekBarHelper load its attributes and draw tick marks. It also keeps the
 * helper's drawable in step with the view's drawable state and state jumps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.ThemeUtils;

import idm.internet.download.manager.sdk.demo.R;

/**
 * {@link SeekBar} that applies tinting and draws its tick marks through {@link SeekBarHelper}.
 */
public final class TintableSeekBar extends SeekBar {
    public final SeekBarHelper helper;

    public TintableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);

        // The AppCompat theme check runs before the helper reads any attributes.
        ThemeUtils.checkAppCompatTheme(this, this.getContext());

        this.helper = new SeekBarHelper(this);
        this.helper.loadFromAttributes(attrs, R.attr.seekBarStyle);
    }

    @Override
    public void drawableStateChanged() {
    super.drawableStateChanged();

   final SeekBarHelper helper = this.helper;
   final View view = helper.view;
   final Drawable tickDrawable = helper.drawable;

   // Redraws only when the drawable is stateful and setState reports that its appearance changed,
   // which avoids needless invalidation.
   if (tickDrawable != null && tickDrawable.isStateful() && tickDrawable.setState(view.getDrawableState())) {
      view.invalidateDrawable(tickDrawable);
   }
  }

  /**
    * Propagate a {@link Drawable#jumpToCurrentState()} signal to the tick drawable.
    */
   @Override
    public void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
        final Drawable drawable = this.helper.drawable;
    // The helper's drawable may be absent, so it is checked before being told to jump.
    if (drawable != null) {
     drawable.jumpToCurrentState();
    }
}

@Override
public synchronized void onDraw(Canvas canvas) {
super.onDraw(canvas);
    // Tick marks are drawn after super.onDraw, so they sit on top of what the SeekBar draws.
    this.helper.drawTickMarks(canvas);
 }
}
