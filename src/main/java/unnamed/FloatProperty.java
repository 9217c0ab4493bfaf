package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/** A float value of an object that can be read and animated, plus resource lookups. */
public abstract class FloatProperty {
    public abstract float getComponentValue(Object object);

    public abstract void setComponentValue(Object object, float value);

    public static int getColor(Context context, int resourceId) {
        return ContextCompat.getColor(context, resourceId);
    }

    public static ColorStateList getColorStateList(Context context, int resourceId) {
        return AppCompatResources.getColorStateList(context, resourceId);
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        return AppCompatResources.getDrawable(context, resourceId);
    }
}
