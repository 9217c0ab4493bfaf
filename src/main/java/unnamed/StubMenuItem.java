package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.menu.ActionMenuItem;

/** The toolbar's home item, with its title and settings in fields. */
public class StubMenuItem extends ActionMenuItem {
    public int flags;
    public int numericModifiers;
    public int itemFlags;
    public Drawable icon;
    public ColorStateList iconTint;
    public boolean tinted;
    public boolean checkable;
    public Context context;
    public CharSequence title;

    public StubMenuItem() {
        super(null, 0, android.R.id.home, 0, 0, null);
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }
}
