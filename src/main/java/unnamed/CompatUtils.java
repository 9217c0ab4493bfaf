/*
 * Gathers static helpers for views, themes and text, helpers that read and write a framed Parcel
 * format, text for result, state, reason and scope codes, and abstract hooks for subclasses. The
 * theme readers all build on resolveAttribute. On older API levels, missing platform calls are
 * reached through reflection. Each such lookup is cached in a static member paired with a
 * "checked" flag, and the flag is set after the first attempt, so a lookup that fails is not tried
 * again. Parcel data is written in length-prefixed frames: each write goes between beginWriteFrame
 * and endWriteFrame. Readers call readFrameEnd first, then make hasField-guarded reads, then call
 * skipToFrameEnd.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.KeyEventDispatcher;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import idm.internet.download.manager.sdk.demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public abstract class CompatUtils {

    /**
     * dispatchKeyEvent sets this flag after its first getMethod attempt, whether or not the method
     * was found. A failed lookup is therefore never repeated, and a null onMenuKeyEventMethod
     * means the action bar's menu-key hook is skipped.
     */
    public static boolean menuKeyEventChecked;
    public static Method onMenuKeyEventMethod;

    /**
     * dispatchKeyEvent sets this flag after its first lookup of the dialog's key listener field.
     * If the field is still null once the flag is set, the listener step is skipped for every
     * dialog from then on.
     */
    public static boolean onKeyListenerChecked;
    public static Field onKeyListenerField;

    /**
     * setWindowLayoutType uses this pair only below API 23. The method stays null if the
     * reflective lookup threw, and later calls then do nothing.
     */
    public static Method setWindowLayoutTypeMethod;
    public static boolean setWindowLayoutTypeChecked;

    /**
     * setOverlapAnchor uses this pair only below API 23. The field is made accessible once and
     * reused for every PopupWindow passed in.
     */
    public static Field overlapAnchorField;
    public static boolean overlapAnchorChecked;

    public static Field reflectedField;
    public static boolean reflectedFieldChecked;

    /**
     * flushThemedResourceCache resolves the cache class first, then the entries field, each behind
     * its own flag. If the class is missing, the field lookup is never attempted.
     */
    public static Class themedResourceCacheClass;
    public static boolean themedResourceCacheChecked;

    public static Field unthemedEntriesField;
    public static boolean unthemedEntriesChecked;

    public static Field cachedField;
    public static boolean cachedFieldChecked;

    /**
     * Resolves the attribute in the view's theme, following references. A value backed by a
     * resource id is read as a color through ContextCompat; an inline value is returned from data
     * as-is. An unresolved attribute throws IllegalArgumentException naming the view class and the
     * attribute's resource name, instead of returning a default as resolveColor does.
     */
    public static int getThemeColor(View view, int attribute) {
        Context context = view.getContext();
        Context themeContext = view.getContext();
        String canonicalName = view.getClass().getCanonicalName();
        TypedValue typedValue = resolveAttribute(themeContext, attribute);
        if (typedValue != null) {
            int resourceId = typedValue.resourceId;
            return resourceId != 0 ? ContextCompat.getColor(context, resourceId) : typedValue.data;
        }
        String format = String.format(
                "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                canonicalName, themeContext.getResources().getResourceName(attribute));
        throw new IllegalArgumentException(format);
    }

    /**
     * Sets top padding so the first baseline sits paddingTop pixels below the view's top edge.
     * Font top and ascent are negative (above the baseline), so the padding is paddingTop +
     * fontTop. For example, paddingTop 40 with ascent -28 gives 12. If paddingTop is not larger
     * than the font's own top extent, the padding is left unchanged. A negative argument throws
     * IllegalArgumentException.
     */
    public static void setFirstBaselineToTopHeight(TextView textView, int paddingTop) {
        int fontTop;
        if (paddingTop >= 0) {
            // API 28 and above provide this directly, so the metric arithmetic below applies only
            // to older releases.
            if (Build.VERSION.SDK_INT >= 28) {
                textView.setFirstBaselineToTopHeight(paddingTop);
                return;
            }
            Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
            // With font padding included, the text extends to the font's top rather than its
            // ascent, so that larger extent is the one to offset.
            if (textView.getIncludeFontPadding()) {
                fontTop = fontMetricsInt.top;
            } else {
                fontTop = fontMetricsInt.ascent;
            }
            if (paddingTop > Math.abs(fontTop)) {
                textView.setPadding(textView.getPaddingLeft(), paddingTop + fontTop, textView.getPaddingRight(),
                        textView.getPaddingBottom());
                return;
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Prefers looking up the resource id through AppCompatResources, falling back to the array's own
     * value when there is no id or the lookup returns null.
     */
    public static ColorStateList getWrappedColorStateList(Context context, TintTypedArray typedArrayWrapper,
            int index) {
        int resourceId;
        TypedArray typedArray = typedArrayWrapper.getWrappedTypeArray();
        // The assignment inside the condition means resourceId is read only when the index has a
        // value. A zero id means an inline color, which only the wrapper can return.
        if (!typedArray.hasValue(index) || (resourceId = typedArray.getResourceId(index, 0)) == 0) {
            return typedArrayWrapper.getColorStateList(index);
        }
        ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
        return colorStateList == null ? typedArrayWrapper.getColorStateList(index) : colorStateList;
    }

    /**
     * Sets bottom padding so the last baseline sits paddingBottom pixels above the bottom edge.
     * Bottom and descent are positive, so the padding is paddingBottom - fontBottom. For example,
     * 20 with descent 7 gives 13. Unlike the top variant, there is no platform shortcut. Values
     * not larger than the font extent leave the padding alone, and negatives throw.
     */
    public static void setLastBaselineToBottomHeight(TextView textView, int paddingBottom) {
        int fontBottom;
        if (paddingBottom >= 0) {
            Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
            if (textView.getIncludeFontPadding()) {
                fontBottom = fontMetricsInt.bottom;
            } else {
                fontBottom = fontMetricsInt.descent;
            }
            if (paddingBottom > Math.abs(fontBottom)) {
                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(),
                        paddingBottom - fontBottom);
                return;
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same order as getWrappedColorStateList, but on a plain TypedArray. A resource id is tried
     * through AppCompatResources first, and the array's own value is used when there is no id or
     * that lookup returns null.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        int resourceId;
        if (!typedArray.hasValue(index) || (resourceId = typedArray.getResourceId(index, 0)) == 0) {
            return typedArray.getColorStateList(index);
        }
        ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
        return colorStateList == null ? typedArray.getColorStateList(index) : colorStateList;
    }

    /**
     * getFontMetricsInt(null) returns the font's default line height. The difference is added as
     * extra spacing with a multiplier of 1. For example, a target of 24 with a font height of 19
     * adds 5 pixels. An equal value leaves spacing untouched, and a negative value throws.
     */
    public static void setLineHeight(TextView textView, int lineHeight) {
        if (lineHeight >= 0) {
            int fontHeight = textView.getPaint().getFontMetricsInt(null);
            if (lineHeight != fontHeight) {
                textView.setLineSpacing(lineHeight - fontHeight, 1.0f);
                return;
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Below API 23 this writes the hidden mOverlapAnchor field. A missing field or a failed write
     * is only logged, so the call may silently have no effect.
     */
    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlap) {
        if (Build.VERSION.SDK_INT >= 23) {
            PopupWindowHelper.setOverlapAnchor(popupWindow, overlap);
            return;
        }
        if (!overlapAnchorChecked) {
            try {
                Field declaredField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                overlapAnchorField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("PopupWindowCompatApi21", "Could not fetch mOverlapAnchor field from PopupWindow", e);
            }
            // Set after the try, so a failed lookup is still marked as attempted and is not
            // repeated on later calls.
            overlapAnchorChecked = true;
        }
        Field field = overlapAnchorField;
        if (field != null) {
            try {
                field.set(popupWindow, overlap);
            } catch (IllegalAccessException e) {
                Log.i("PopupWindowCompatApi21", "Could not set overlap anchor field in PopupWindow", e);
            }
        }
    }

    /**
     * An entry that is itself a theme attribute reference (TYPE_ATTRIBUTE) holds the referenced
     * attribute id in data. That id is resolved against the context's theme rather than read
     * directly. Any other entry, or a missing one, goes straight to the array with defaultValue.
     */
    public static int getDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        if (!typedArray.getValue(index, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
            return typedArray.getDimensionPixelSize(index, defaultValue);
        }
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
        int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, defaultValue);
        // The styled-attributes array comes from a pool, so it is recycled before returning.
        obtainStyledAttributes.recycle();
        return dimensionPixelSize;
    }

    /**
     * Adds up the elevation of every View ancestor, stopping at the first parent that is not a
     * View, such as the view root. For example, parents at 2 and 4 give 6. The drawable is
     * refreshed only when elevation settings are enabled and the sum differs from the stored
     * value, which avoids needless refreshes.
     */
    public static void updateElevationFromParents(View view, ButtonDrawable buttonDrawable) {
        ElevationSettings elevationSettings = buttonDrawable.state.elevationSettings;
        if (elevationSettings != null && elevationSettings.enabled) {
            float elevation = 0.0f;
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                elevation += ((View) parent).getElevation();
            }
            ButtonState buttonState = buttonDrawable.state;
            if (buttonState.parentAbsoluteElevation != elevation) {
                buttonState.parentAbsoluteElevation = elevation;
                buttonDrawable.refreshElevation();
            }
        }
    }

    /**
     * Tries AppCompatResources for a resource id first, then falls back to the array's own
     * drawable when the index is empty, holds no id, or the lookup returns null.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * The single-argument overload exists from API 23; earlier releases need the context to
     * resolve the style.
     */
    public static void setTextAppearance(TextView textView, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }

    /**
     * API 26 and above use the platform tooltip. Below that, a pending helper anchored to this
     * view is cleared first. Empty text then hides an active tooltip on this view and removes the
     * long-click and hover listeners. Non-empty text builds a new TooltipHelper, whose reference
     * is not kept here.
     */
    public static void setTooltipText(View view, CharSequence contentDescription) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(contentDescription);
            return;
        }
        TooltipHelper pendingHelper = TooltipHelper.pending;
        if (pendingHelper != null && pendingHelper.anchor == view) {
            TooltipHelper.setPending(null);
        }
        if (TextUtils.isEmpty(contentDescription)) {
            TooltipHelper activeHelper = TooltipHelper.active;
            if (activeHelper != null && activeHelper.anchor == view) {
                activeHelper.hide();
            }
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setOnHoverListener(null);
            return;
        }
        new TooltipHelper(view, contentDescription);
    }

    /**
     * Same cached-reflection pattern as setOverlapAnchor, but every exception is swallowed without
     * logging. On API 22 and below, a failure shows only as the layout type staying unchanged.
     */
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        if (Build.VERSION.SDK_INT >= 23) {
            PopupWindowHelper.setWindowLayoutType(popupWindow, layoutType);
            return;
        }
        if (!setWindowLayoutTypeChecked) {
            try {
                Method declaredMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[]{Integer.TYPE});
                setWindowLayoutTypeMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (Exception ignored) {
            }
            setWindowLayoutTypeChecked = true;
        }
        Method method = setWindowLayoutTypeMethod;
        if (method != null) {
            try {
                method.invoke(popupWindow, new Object[]{Integer.valueOf(layoutType)});
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so " 0.4" from a split on commas still
     * parses. Non-numeric text throws NumberFormatException. The value must lie in 0 to 1
     * inclusive, otherwise IllegalArgumentException reports it.
     */
    public static float parseControlPoint(int index, String[] values) {
        float parseFloat = Float.parseFloat(values[index]);
        if (parseFloat >= 0.0f && parseFloat <= 1.0f) {
            return parseFloat;
        }
        throw new IllegalArgumentException(
                "Motion easing control point value must be between 0 and 1; instead got: " + parseFloat);
    }

    /**
     * Negative sizes give "?" and values under 1024 are shown as whole bytes. Larger values are
     * divided by 1024 until they drop under 1024 or reach TB, the last unit. For example, 1536
     * gives "1.5 KB", and 5 × 1024⁵ stays in TB as "5120.0 TB". Locale.ROOT keeps the decimal
     * point a dot whatever the device locale.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 0) {
            return "?";
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = (double) bytes;
        String[] units = {"KB", "MB", "GB", "TB"};
        // Starts at -1 because bytes is at least 1024 here, so the loop always runs at least once
        // and moves the index to KB or beyond.
        int unitIndex = -1;
        while (size >= 1024.0d && unitIndex < 3) {
            size /= 1024.0d;
            unitIndex++;
        }
        return String.format(Locale.ROOT, "%.1f %s", new Object[]{Double.valueOf(size), units[unitIndex]});
    }

    // Copies the content into a private staging file; content over 10,000,000 bytes is discarded.
    public static File copyTorrentToStaging(Context context, Uri uri) throws IOException {
        // The folder is created on first use. A directory that is missing and cannot be created
        // ends the call with IOException before any file is made.
        File folder = new File(context.getNoBackupFilesDir(), "torrents");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("No staging folder");
        }
        // Random UUID names keep concurrent or repeated imports of the same content from
        // overwriting each other.
        File file = new File(folder, UUID.randomUUID() + ".torrent");
        boolean copied = false;
        try {
            // The output stream is opened even when the resolver gives no input stream, so an
            // empty file exists briefly. The finally block deletes it because copied is still
            // false. Both streams are closed by try-with-resources before that finally block runs.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    OutputStream outputStream = new FileOutputStream(file)) {
                if (inputStream == null) {
                    return null;
                }
                byte[] buffer = new byte[65536];
                long total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream; with a non-empty buffer, 0 cannot occur.
                    // Reaching this point is the only way copied becomes true.
                    if (read <= 0) {
                        copied = true;
                        break;
                    }
                    total = total + ((long) read);
                    // The running total is a long, and the check happens before writing. The chunk
                    // that crosses the limit is therefore never written, and the partial file is
                    // deleted in finally.
                    if (total > 10000000) {
                        return null;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
            return file;
        } finally {
            if (!copied) {
                file.delete();
            }
        }
    }

    /**
     * Maps state codes 1 to 8 to labels. Any other value, including 0, is shown as "Unknown (n)".
     */
    public static String describeState(int state) {
        switch (state) {
            case 1:
                return "Queued";
            case 2:
                return "Downloading";
            case 3:
                return "Processing";
            case 4:
                return "Paused";
            case 5:
                return "Completed";
            case 6:
                return "Seeding";
            case 7:
                return "Failed";
            case 8:
                return "Removed";
            default:
                return "Unknown (" + state + ")";
        }
    }

    /**
     * If the parent has a parent of its own, a plain component intent is built; otherwise
     * makeMainActivity is used. A missing activity for the activity throws IllegalArgumentException,
     * while a missing parent logs and returns null.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        // The platform's own parent intent from the manifest is used when available. The manual
        // lookup below runs only when it returns null.
        Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String parentName;
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the calling activity's own component is turned into an
            // unchecked exception. The parent lookup further down, in contrast, only logs and
            // returns null.
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        // The parent's name is resolved in the calling activity's package.
        ComponentName componentName = new ComponentName(activity, parentName);
        try {
            if (getParentActivityName(activity, componentName) == null) {
                return Intent.makeMainActivity(componentName);
            }
            return new Intent().setComponent(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Only API 26 and above unwrap, matching wrapCallback's minimum level. On older releases a
     * wrapper, if one were passed, is returned unchanged.
     */
    public static ActionMode.Callback unwrapCallback(ActionMode.Callback wrappedCallback) {
        return !(wrappedCallback instanceof ActionCallbackWrapper) || Build.VERSION.SDK_INT < 26 ? wrappedCallback
                : ((ActionCallbackWrapper) wrappedCallback).wrappedCallback;
    }

    /**
     * Same parent resolution as getParentActivityIntent, but for any component, and in that
     * component's package rather than the caller's. NameNotFoundException propagates to the caller
     * instead of being logged. A null result means the component declares no parent.
     */
    public static Intent getParentIntentFor(Activity activity, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(activity, componentName);
        if (parentName == null) {
            return null;
        }
        ComponentName parentComponent = new ComponentName(componentName.getPackageName(), parentName);
        if (getParentActivityName(activity, parentComponent) == null) {
            return Intent.makeMainActivity(parentComponent);
        }
        return new Intent().setComponent(parentComponent);
    }

    public static String getParentActivityName(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        int sdk = Build.VERSION.SDK_INT;
        // The PackageManager flags are picked per API level and passed through unchanged.
        ActivityInfo activityInfo = packageManager.getActivityInfo(componentName,
                sdk >= 29 ? 269222528 : sdk >= 24 ? 787072 : 640);
        // The manifest attribute takes priority. The support meta-data key is read only when the
        // attribute is absent.
        String parentActivityName = activityInfo.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String string = metaData.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // A leading dot marks a name relative to this context's package. For example, ".Settings"
        // becomes the package name followed by ".Settings".
        if (string.charAt(0) == '.') {
            return context.getPackageName() + string;
        }
        return string;
    }

    /**
     * Wraps only on API 26 and 27, and never a null or already-wrapped callback, so repeated calls
     * never nest wrappers. Every other case returns the argument itself.
     */
    public static ActionMode.Callback wrapCallback(ActionMode.Callback actionModeCallback, TextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        return (sdk < 26 || sdk > 27 || (actionModeCallback instanceof ActionCallbackWrapper) || actionModeCallback == null)
                ? actionModeCallback
                : new ActionCallbackWrapper(actionModeCallback, textView);
    }

    /**
     * API 28 reads the params straight from the view. Older releases rebuild them from a copy of
     * the view's paint, so later paint changes on the view do not alter the result. Break strategy
     * and hyphenation are read from the view on API 23 and above and stay 0 below it. The text
     * direction comes from the rules that follow.
     */
    public static androidx.core.text.PrecomputedTextCompat.Params getTextMetricsParams(TextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new androidx.core.text.PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        TextPaint textPaint = new TextPaint(textView.getPaint());
        boolean rtlLayout = false;
        int breakStrategy;
        int hyphenationFrequency;
        if (sdk >= 23) {
            breakStrategy = 1;
            hyphenationFrequency = 1;
        } else {
            breakStrategy = 0;
            hyphenationFrequency = 0;
        }
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (sdk >= 23) {
            breakStrategy = textView.getBreakStrategy();
            hyphenationFrequency = textView.getHyphenationFrequency();
        }
        // Password fields are always laid out left to right, regardless of layout or text
        // direction.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        } else if (sdk >= 28 && (textView.getInputType() & 15) == 3) {
            byte directionality = Character.getDirectionality(
                    android.icu.text.DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0]
                            .codePointAt(0));
            if (directionality == 1 || directionality == 2) {
                textDirectionHeuristic = TextDirectionHeuristics.RTL;
            } else {
                textDirectionHeuristic = TextDirectionHeuristics.LTR;
            }
        } else {
            // 1 is View.LAYOUT_DIRECTION_RTL. It matters only when the text direction is
            // first-strong, the default branch of the switch.
            if (textView.getLayoutDirection() == 1) {
                rtlLayout = true;
            }
            // The cases follow the View.TEXT_DIRECTION_* values: 2 any-RTL, 3 LTR, 4 RTL, 5
            // locale, 6 first-strong-LTR (already the default), 7 first-strong-RTL. Anything else,
            // including 1 (first-strong), follows the layout direction.
            switch (textView.getTextDirection()) {
                case 2:
                    textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (rtlLayout) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        return new androidx.core.text.PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDirectionHeuristic)
                .setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    /**
     * A 107 result with no folder is placed in the same category as unknown codes (1) rather than
     * 3.
     */
    public static int categoryOf(Result result) {
        if (result.code == 107 && result.folder.isEmpty()) {
            return 1;
        }
        return categoryOfCode(result.code);
    }

    /**
     * Maps codes to categories: 101 gives 2, 102 and 111 give 5, 107 gives 3, 200 and 201 give 4,
     * 112 and 113 give 6, and everything else gives 1. Code 111 reaches the shared return of 5 by
     * breaking out of the switch.
     */
    public static int categoryOfCode(int code) {
        if (code != 101) {
            if (code != 102) {
                if (code == 107) {
                    return 3;
                }
                if (code != 201 && code != 200) {
                    switch (code) {
                        case 111:
                            break;
                        case 112:
                        case 113:
                            return 6;
                        default:
                            return 1;
                    }
                } else {
                    return 4;
                }
            }
            return 5;
        }
        return 2;
    }

    /**
     * Converts the color to CIE XYZ and calls it light when relative luminance Y is above 50 out
     * of 100. For example, white gives Y = 100 and is light, while mid-gray 0x808080 linearizes to
     * about 0.216 and gives Y ≈ 21.6, so it is dark. Alpha is ignored. Color value 0 is treated as
     * not light without any computation.
     */
    public static boolean isLightColor(int color) {
        if (color == 0) {
            return false;
        }
        // The three-element buffer is per thread and reused, so concurrent callers never share it.
        ThreadLocal threadLocal = ColorMath.xyzBuffer;
        double[] xyz = (double[]) threadLocal.get();
        if (xyz == null) {
            xyz = new double[3];
            threadLocal.set(xyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (xyz.length != 3) {
            Diagnostics.reportError("outXyz must have a length of 3.");
            return false;
        }
        double linearRed = ((double) red) / 255.0d;
        // Standard sRGB linearization: components below 0.04045 are on the linear segment, and
        // larger ones go through the 2.4 power curve.
        if (linearRed < 0.04045d) {
            linearRed /= 12.92d;
        } else {
            linearRed = Math.pow((linearRed + 0.055d) / 1.055d, 2.4d);
        }
        double linearGreen = ((double) green) / 255.0d;
        if (linearGreen < 0.04045d) {
            linearGreen /= 12.92d;
        } else {
            linearGreen = Math.pow((linearGreen + 0.055d) / 1.055d, 2.4d);
        }
        double linearBlue = ((double) blue) / 255.0d;
        if (linearBlue < 0.04045d) {
            linearBlue /= 12.92d;
        } else {
            linearBlue = Math.pow((linearBlue + 0.055d) / 1.055d, 2.4d);
        }
        xyz[0] = ((0.4124d * linearRed) + (0.3576d * linearGreen) + (0.1805d * linearBlue)) * 100.0d;
        xyz[1] = ((0.2126d * linearRed) + (0.7152d * linearGreen) + (0.0722d * linearBlue)) * 100.0d;
        xyz[2] = ((linearRed * 0.0193d) + (linearGreen * 0.1192d) + (linearBlue * 0.9505d)) * 100.0d;
        // Only the Y component decides the answer. X and Z are still written into the shared
        // buffer.
        if (xyz[1] / 100.0d > 0.5d) {
            return true;
        }
        return false;
    }

    /**
     * True at 130% text size or above, as set in the system font-scale configuration.
     */
    public static boolean isLargeFontScale(Context context) {
        if (context.getResources().getConfiguration().fontScale >= 1.3f) {
            return true;
        }
        return false;
    }

    /**
     * Requires every bit of source to be set. A source mask with two bits matches only events
     * carrying both.
     */
    public static boolean isFromSource(MotionEvent motionEvent, int source) {
        return (motionEvent.getSource() & source) == source;
    }

    /**
     * True for text such as "cubic-bezier(0.4,0,0.2,1)" when the function name is "cubic-bezier".
     * Both the opening and the closing parenthesis must be present.
     */
    public static boolean isFunctionOf(String value, String functionName) {
        return value.startsWith(functionName.concat("(")) && value.endsWith(")");
    }

    /**
     * Writes a zero placeholder for the frame length and returns its position. The same position
     * must later be passed to endWriteFrame, which overwrites it.
     */
    public static int beginWriteFrame(Parcel parcel) {
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        return dataPosition;
    }

    /**
     * Scales the foreground's alpha by alphaFraction, then composites it over the background. For
     * example, an opaque foreground at fraction 0.5 gets alpha Math.round(127.5) = 128.
     */
    public static int blendWithAlpha(int background, int foreground, float alphaFraction) {
        return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(foreground, Math.round(((float) Color.alpha(foreground)) * alphaFraction)),
                background);
    }

    /**
     * Fraction 0 gives start and 1 gives end. Values outside 0 to 1 extrapolate, because nothing
     * clamps them.
     */
    public static float lerp(float start, float end, float fraction) {
        return (start * (1.0f - fraction)) + (end * fraction);
    }

    public static final void releasePoolingContainer(View view) {
        // The iterator and its source are linked to each other before iteration starts, which is
        // why both references are set here.
        ViewIterator viewIterator = new ViewIterator();
        ViewIteratorSource viewIteratorSource = new ViewIteratorSource(view, viewIterator);
        viewIteratorSource.iterator = viewIterator;
        viewIterator.source = viewIteratorSource;
        while (viewIterator.hasNext()) {
            View child = viewIterator.next();
            // Each visited view gets a listener holder stored in its tag if it lacks one, so later
            // lookups by the same tag always find one.
            ListenerHolder listenerHolder = (ListenerHolder) child
                    .getTag(R.id.pooling_container_listener_holder_tag);
            if (listenerHolder == null) {
                listenerHolder = new ListenerHolder();
                child.setTag(R.id.pooling_container_listener_holder_tag, listenerHolder);
            }
            ArrayList listeners = listenerHolder.listeners;
            for (int size = listeners.size() - 1; -1 < size; size--) {
                listeners.get(size).getClass();
                Diagnostics.reportUnsupported();
                return;
            }
        }
    }

    /**
     * Item codes 0, 1 and 2 count as done, and the count is omitted when there are no items.
     * Example: retryAfterMs 2500 appends "retry after 2.5 s". The busy reason is described only
     * for code 112.
     */
    public static String describeResult(Result result) {
        // Starts from the general description of the result code, then appends optional " · "
        // parts in a fixed order: item count, missing scopes, folder, retry delay, busy reason.
        StringBuilder sb = new StringBuilder(OneDmClient.describeCode(result.code));
        int[] itemCodes = result.itemCodes;
        if (itemCodes.length > 0) {
            int doneCount = 0;
            for (int itemCode : itemCodes) {
                if (itemCode == 0 || itemCode == 1 || itemCode == 2) {
                    doneCount++;
                }
            }
            sb.append(" · ");
            sb.append(doneCount);
            sb.append(" of ");
            sb.append(itemCodes.length);
            sb.append(" items done");
        }
        if (result.missingScopes != 0) {
            sb.append(" · missing: ");
            sb.append(describeScopes(result.missingScopes));
        }
        if (!result.folder.isEmpty()) {
            sb.append(" · folder: ");
            sb.append(result.folder);
        }
        long retryAfterMs = result.retryAfterMillis;
        if (retryAfterMs > 0) {
            sb.append(String.format(Locale.ROOT, " · retry after %.1f s",
                    new Object[]{Double.valueOf(((double) retryAfterMs) / 1000.0d)}));
        }
        // 0 means no reason given, so nothing is appended even for code 112. Values outside 1 to 8
        // are shown as "busy (n)".
        if (result.code == 112 && result.busyReason != 0) {
            sb.append(" · ");
            int busyReason = result.busyReason;
            String reasonText;
            switch (busyReason) {
                case 1:
                    reasonText = "too many calls in flight";
                    break;
                case 2:
                    reasonText = "a command for it is pending";
                    break;
                case 3:
                    reasonText = "1DM is starting";
                    break;
                case 4:
                    reasonText = "folder access is refreshing";
                    break;
                case 5:
                    reasonText = "a list is being read";
                    break;
                case 6:
                    reasonText = "1DM is stopping";
                    break;
                case 7:
                    reasonText = "a batch is being processed";
                    break;
                case 8:
                    reasonText = "1DM's batch assembly is full";
                    break;
                default:
                    reasonText = "busy (" + busyReason + ")";
                    break;
            }
            sb.append(reasonText);
        }
        return sb.toString();
    }

    /**
     * Code 0 is reported as an item that already exists, using existingId. Every other code falls
     * through to describeResult.
     */
    public static String describeSubmitResult(Result result) {
        if (result.code == 0) {
            return "Already in 1DM (" + result.existingId + "); not started again";
        }
        return describeResult(result);
    }

    /**
     * Two paths can morph only when they have the same number of segments, and each segment pair
     * shares its command letter and parameter count. A null array on either side gives false.
     */
    public static boolean canMorph(PathSegment[] fromSegments, PathSegment[] toSegments) {
        if (fromSegments == null || toSegments == null || fromSegments.length != toSegments.length) {
            return false;
        }
        for (int i = 0; i < fromSegments.length; i++) {
            PathSegment fromSegment = fromSegments[i];
            char type = fromSegment.type;
            PathSegment toSegment = toSegments[i];
            if (!(type == toSegment.type)) {
                return false;
            }
            if (!(fromSegment.params.length == toSegment.params.length)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used after variable-length reads, whose size is known only once they are done, to confirm
     * the read stayed inside its frame.
     */
    public static void checkFrameOverrun(Parcel parcel, int frameEnd) {
        if (parcel.dataPosition() > frameEnd) {
            throw new BadParcelableException("Frame overrun");
        }
    }

    public static void requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Returns 0 when granted, -1 when the permission itself is denied, and -2 when the permission
     * is held but its app op is not allowed. These match PermissionChecker's constants.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) != -1) {
            int sdk = Build.VERSION.SDK_INT;
            String op;
            if (sdk >= 23) {
                op = AppOpsManager.permissionToOp(permission);
            } else {
                op = null;
            }
            // Permissions without an app op, and any permission below API 23, are granted once the
            // plain permission check passes.
            if (op != null) {
                // Without a package name, the first package registered for this uid is used. If
                // the uid has no packages, the result is a plain denial.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return -1;
                    }
                    packageName = packagesForUid[0];
                }
                int currentUid = Process.myUid();
                String currentPackageName = context.getPackageName();
                int mode = 1;
                if (currentUid == myUid && Objects.equals(currentPackageName, packageName)) {
                    // On API 29 and above, the op is checked for the calling uid first. When that
                    // is allowed (mode 0), it is checked again for this process under its op
                    // package name.
                    if (sdk >= 29) {
                        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                        mode = appOpsManager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
                        if (mode == 0) {
                            mode = appOpsManager.checkOpNoThrow(op, myUid, context.getOpPackageName());
                        }
                    } else if (sdk >= 23) {
                        mode = context.getSystemService(AppOpsManager.class)
                                .noteProxyOpNoThrow(op, packageName);
                    }
                } else if (sdk >= 23) {
                    mode = context.getSystemService(AppOpsManager.class)
                            .noteProxyOpNoThrow(op, packageName);
                }
                // Any mode other than 0, which is AppOpsManager.MODE_ALLOWED, counts as an app-op
                // denial.
                if (mode != 0) {
                    return -2;
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * Reads a 4-byte frame length at the current position and returns the absolute end of the
     * frame's payload. The length must be non-negative, a multiple of 4 because Parcel pads to 4
     * bytes, and fit before limit. For example, position 0, limit 40 and length 32 give 36. Length
     * 36 is the most that fits, and 40 throws "Invalid frame size".
     */
    public static int readFrameEnd(Parcel parcel, int limit) {
        int dataPosition = parcel.dataPosition();
        // At least 4 bytes must remain before limit to hold the length itself; otherwise the frame
        // is reported as truncated.
        if (dataPosition >= 0 && limit - dataPosition >= 4) {
            int readInt = parcel.readInt();
            if (readInt < 0 || (readInt & 3) != 0 || readInt > (limit - dataPosition) - 4) {
                throw new BadParcelableException(Messages.formatCode("Invalid frame size ", readInt));
            }
            return dataPosition + 4 + readInt;
        }
        throw new BadParcelableException("Truncated frame");
    }

    public static float clampFloat(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Lists the names of the set bits in a fixed order, joined by ", ". For example, 5 gives
     * "read, control", and 0 or only unlisted bits give "none". The "all downloads" flag is bit
     * 32, so it needs the long parameter.
     */
    public static String describeScopes(long scopes) {
        ArrayList names = new ArrayList(8);
        if ((1 & scopes) != 0) {
            names.add("read");
        }
        if ((2 & scopes) != 0) {
            names.add("add");
        }
        if ((4 & scopes) != 0) {
            names.add("control");
        }
        if ((8 & scopes) != 0) {
            names.add("delete files");
        }
        if ((16 & scopes) != 0) {
            names.add("overwrite files");
        }
        if ((32 & scopes) != 0) {
            names.add("open files");
        }
        if ((64 & scopes) != 0) {
            names.add("sign-ins");
        }
        if ((scopes & 4294967296L) != 0) {
            names.add("all downloads");
        }
        if (names.isEmpty()) {
            return "none";
        }
        StringBuilder sb = new StringBuilder();
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    public static int clampInt(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Returns false when the frame is exactly used up, so the caller falls back to its default for
     * that field. Returns true when at least size bytes remain. A partial field, or a position
     * already past frameEnd (negative remaining), throws "Truncated field".
     */
    public static boolean hasField(Parcel parcel, int frameEnd, int size) {
        int remaining = frameEnd - parcel.dataPosition();
        if (remaining == 0) {
            return false;
        }
        if (remaining >= size) {
            return true;
        }
        throw new BadParcelableException("Truncated field");
    }

    /**
     * Skips any trailing fields this reader does not know. A position already past frameEnd means
     * a read ran over the frame, and that throws.
     */
    public static void skipToFrameEnd(Parcel parcel, int frameEnd) {
        if (parcel.dataPosition() <= frameEnd) {
            parcel.setDataPosition(frameEnd);
            return;
        }
        throw new BadParcelableException("Frame overrun");
    }

    /**
     * Works on a duplicate buffer, so the mapped buffer's own position and byte order are left
     * alone. The table directory is read big-endian and accepts at most 100 tables, each record
     * being 16 bytes. A record with the first matching tag gives the metadata offset.
     */
    public static MetadataTable readMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        long metaOffset;
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        duplicate.order(ByteOrder.BIG_ENDIAN);
        duplicate.position(duplicate.position() + 4);
        int tableCount = duplicate.getShort() & 0xffff;
        if (tableCount <= 100) {
            duplicate.position(duplicate.position() + 6);
            int tableIndex = 0;
            while (true) {
                if (tableIndex >= tableCount) {
                    metaOffset = -1;
                    break;
                }
                int tag = duplicate.getInt();
                duplicate.position(duplicate.position() + 4);
                // Offsets are read as unsigned by masking into a long, so values at 2³¹ and above
                // do not turn negative.
                metaOffset = duplicate.getInt() & 0xffffffffL;
                duplicate.position(duplicate.position() + 4);
                if (1835365473 == tag) {
                    break;
                }
                tableIndex++;
            }
            if (metaOffset != -1) {
                // Moves the position to the absolute metadata offset by adding the difference from
                // the current position.
                duplicate.position(duplicate.position() + ((int) (metaOffset - ((long) duplicate.position()))));
                duplicate.position(duplicate.position() + 12);
                long entryCount = duplicate.getInt() & 0xffffffffL;
                int entryIndex = 0;
                while (((long) entryIndex) < entryCount) {
                    // Each entry is 12 bytes: tag, offset and a length that is skipped. The entry
                    // offset is relative to the metadata block, hence the addition of metaOffset
                    // below.
                    int entryTag = duplicate.getInt();
                    long entryOffset = duplicate.getInt() & 0xffffffffL;
                    duplicate.getInt();
                    if (1164798569 == entryTag || 1701669481 == entryTag) {
                        duplicate.position((int) (entryOffset + metaOffset));
                        MetadataTable metadataTable = new MetadataTable();
                        // The entry's own data is little-endian. Its first int is the offset of
                        // the root table, and the signed int at the root leads back to its vtable,
                        // whose first short is the vtable size.
                        duplicate.order(ByteOrder.LITTLE_ENDIAN);
                        int rootOffset = duplicate.getInt(duplicate.position());
                        int rootPosition = duplicate.position() + rootOffset;
                        metadataTable.buffer = duplicate;
                        metadataTable.bufferPosition = rootPosition;
                        metadataTable.vtableStart = rootPosition - duplicate.getInt(rootPosition);
                        metadataTable.vtableSize = metadataTable.buffer.getShort(metadataTable.vtableStart);
                        return metadataTable;
                    }
                    entryIndex++;
                }
            }
            // The same IOException covers both a directory with no matching table and a table with
            // no matching entry.
            throw new IOException("Cannot read metadata.");
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Multiplies the color's own alpha by alpha/255 in integer arithmetic, which truncates. For
     * example, color alpha 200 with alpha 128 gives 25600/255 = 100.
     */
    public static int scaleAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    /**
     * Unmarshalls the whole byte array, reads one outer frame, and then an optional command list.
     * A frame with no list field gives an empty list.
     */
    public static ArrayList readCommands(byte[] data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            int frameEnd = readFrameEnd(parcel, parcel.dataSize());
            ArrayList commands = new ArrayList();
            if (hasField(parcel, frameEnd, 4)) {
                int count = readLength(parcel, frameEnd);
                // Capacity is capped at 64 so a large declared count does not preallocate memory.
                // readLength has already tied the count to the bytes remaining.
                ArrayList readCommands = new ArrayList(Math.min(count, 64));
                for (int i = 0; i < count; i++) {
                    readCommands.add(readCommand(parcel, frameEnd));
                }
                commands = readCommands;
            }
            skipToFrameEnd(parcel, frameEnd);
            return commands;
        } catch (RuntimeException e) {
            if (e instanceof BadParcelableException) {
                throw ((BadParcelableException) e);
            }
            throw new BadParcelableException(e);
        } finally {
            // The Parcel is recycled on every path, including after an exception.
            parcel.recycle();
        }
    }

    /**
     * With smooth scrolling off, the extent is the number of items spanned by the two children,
     * inclusive. For example, positions 3 and 7 give 5. With it on, it is the pixel span from the
     * start child's decorated start to the end child's decorated end, capped at the helper's total
     * space. Missing children or an empty adapter give 0.
     */
    public static int computeScrollExtent(RecyclerView.State scrollState, OrientationHelper orientationHelperBase,
            View startChild, View endChild, RecyclerView.LayoutManager layoutManagerBase, boolean smoothScrollbar) {
        if (layoutManagerBase.getChildCount() == 0 || scrollState.getItemCount() == 0 || startChild == null
                || endChild == null) {
            return 0;
        }
        if (!smoothScrollbar) {
            return Math.abs(layoutManagerBase.getPosition(startChild) - layoutManagerBase.getPosition(endChild)) + 1;
        }
        return Math.min(orientationHelperBase.getTotalSpace(),
                orientationHelperBase.getDecoratedEnd(endChild) - orientationHelperBase.getDecoratedStart(startChild));
    }

    public static boolean readBoolean(Parcel parcel, int frameEnd, boolean defaultValue) {
        return hasField(parcel, frameEnd, 4) ? parcel.readInt() != 0 : defaultValue;
    }

    /**
     * itemsBefore is how many items sit before the visible range. Normally that is the lower
     * position. In a reversed layout it is the count after the higher one, for example 50 items
     * with a maximum of 40 gives 9. The smooth variant converts this to pixels using the average
     * visible item size, then adds how far the first child is scrolled past the start padding.
     */
    public static int computeScrollOffset(RecyclerView.State scrollState, OrientationHelper orientationHelperBase,
            View startChild, View endChild, RecyclerView.LayoutManager layoutManagerBase, boolean smoothScrollbar,
            boolean reverseLayout) {
        if (layoutManagerBase.getChildCount() == 0 || scrollState.getItemCount() == 0 || startChild == null
                || endChild == null) {
            return 0;
        }
        int minPosition = Math.min(layoutManagerBase.getPosition(startChild), layoutManagerBase.getPosition(endChild));
        int maxPosition = Math.max(layoutManagerBase.getPosition(startChild), layoutManagerBase.getPosition(endChild));
        int itemsBefore = reverseLayout ? Math.max(0, (scrollState.getItemCount() - maxPosition) - 1)
                : Math.max(0, minPosition);
        if (!smoothScrollbar) {
            return itemsBefore;
        }
        // For example, 10 items before, 300 pixels across 5 visible items (60 each) and a first
        // child starting 20 pixels above the padding give 600 + 20 = 620.
        return Math.round((((float) itemsBefore) * (((float) Math.abs(orientationHelperBase.getDecoratedEnd(endChild)
                - orientationHelperBase.getDecoratedStart(startChild)))
                / (((float) Math.abs(layoutManagerBase.getPosition(startChild) - layoutManagerBase.getPosition(endChild))) + 1.0f)))
                + ((float) (orientationHelperBase.getStartAfterPadding() - orientationHelperBase.getDecoratedStart(startChild))));
    }

    /**
     * Reads the length first to check it against maxLength and the space left in the frame. It
     * then rewinds, because createByteArray reads the length and the data together. The overrun
     * check afterwards catches padding that runs past frameEnd.
     */
    public static byte[] readBytes(Parcel parcel, int frameEnd, int maxLength) {
        int dataPosition = parcel.dataPosition();
        int readInt = parcel.readInt();
        if (readInt < 0 || readInt > maxLength || readInt > frameEnd - parcel.dataPosition()) {
            throw new BadParcelableException(Messages.formatCode("Invalid byte length ", readInt));
        }
        parcel.setDataPosition(dataPosition);
        byte[] bytes = parcel.createByteArray();
        if (bytes != null && bytes.length == readInt) {
            checkFrameOverrun(parcel, frameEnd);
            return bytes;
        }
        throw new BadParcelableException("Unreadable bytes");
    }

    /**
     * With smooth scrolling off, the range is the item count. With it on, the range is the average
     * visible item size times the item count, truncated to int. For example, 300 pixels over 5
     * items times 50 items gives 3000.
     */
    public static int computeScrollRange(RecyclerView.State scrollState, OrientationHelper orientationHelperBase,
            View startChild, View endChild, RecyclerView.LayoutManager layoutManagerBase, boolean smoothScrollbar) {
        if (layoutManagerBase.getChildCount() == 0 || scrollState.getItemCount() == 0 || startChild == null
                || endChild == null) {
            return 0;
        }
        if (!smoothScrollbar) {
            return scrollState.getItemCount();
        }
        return (int) ((((float) (orientationHelperBase.getDecoratedEnd(endChild)
                - orientationHelperBase.getDecoratedStart(startChild)))
                / ((float) (Math.abs(layoutManagerBase.getPosition(startChild) - layoutManagerBase.getPosition(endChild)) + 1)))
                * ((float) scrollState.getItemCount()));
    }

    /**
     * Each command is its own frame nested inside limit, and its kind selects which fields follow.
     * An unknown kind, or a frame that ends early, leaves the remaining fields at their defaults
     * with text "". The final skip discards fields added beyond those read here.
     */
    public static Command readCommand(Parcel parcel, int limit) {
        int frameEnd = readFrameEnd(parcel, limit);
        Command command = new Command();
        command.text = "";
        command.kind = readInt(parcel, frameEnd, 0);
        switch (command.kind) {
            case 1:
                command.text = readString(parcel, frameEnd);
                command.status = readInt(parcel, frameEnd, 0);
                command.progress = readInt(parcel, frameEnd, 0);
                command.totalBytes = readLong(parcel, frameEnd, 0);
                command.doneBytes = readLong(parcel, frameEnd, 0);
                command.itemCount = readInt(parcel, frameEnd, 0);
                command.speedBytes = readLong(parcel, frameEnd, 0);
                command.etaMillis = readLong(parcel, frameEnd, 0);
                break;
            case 2:
                command.entry = AppEntry.readFrom(parcel, frameEnd);
                break;
            case 3:
                command.text = readString(parcel, frameEnd);
                command.status = readInt(parcel, frameEnd, 0);
                break;
            case 4:
                command.downloadId = readLong(parcel, frameEnd, 0);
                command.entry = AppEntry.readFrom(parcel, frameEnd);
                break;
            case 5:
                command.downloadId = readLong(parcel, frameEnd, 0);
                command.targetId = readLong(parcel, frameEnd, 0);
                // A missing code field in a kind-5 command defaults to 116, not 0.
                command.code = readInt(parcel, frameEnd, 116);
                break;
            case 6:
                command.reason = readInt(parcel, frameEnd, 0);
                command.time = readLong(parcel, frameEnd, 0);
                command.text = readString(parcel, frameEnd);
                break;
        }
        skipToFrameEnd(parcel, frameEnd);
        return command;
    }

    /**
     * Behaves like Arrays.copyOf: shorter lengths truncate, longer ones pad with zeros, and a
     * negative length throws IllegalArgumentException.
     */
    public static float[] copyOf(float[] source, int newLength) {
        if (newLength >= 0) {
            int length = source.length;
            if (length >= 0) {
                int min = Math.min(newLength, length);
                float[] copy = new float[newLength];
                System.arraycopy(source, 0, copy, 0, min);
                return copy;
            }
            throw new ArrayIndexOutOfBoundsException();
        }
        throw new IllegalArgumentException();
    }

    public static int readInt(Parcel parcel, int frameEnd, int defaultValue) {
        return hasField(parcel, frameEnd, 4) ? parcel.readInt() : defaultValue;
    }

    /**
     * Type 1 gets the themed property; 0 and every other value get the default one.
     */
    public static FloatProperty createProperty(int type) {
        return type != 0 ? type != 1 ? new DefaultProperty() : new ThemedProperty() : new DefaultProperty();
    }

    /**
     * Unlike readString, a missing field here is an error rather than an empty string. A null
     * string also throws.
     */
    public static String readRequiredString(Parcel parcel, int frameEnd) {
        if (!hasField(parcel, frameEnd, 4)) {
            throw new BadParcelableException("Truncated list");
        }
        String readString = parcel.readString();
        checkFrameOverrun(parcel, frameEnd);
        if (readString != null) {
            return readString;
        }
        throw new BadParcelableException("Unreadable text");
    }

    /**
     * Splits the path at command letters, with each segment starting at its letter. Z/z segments
     * take no numbers. Other segments are scanned for numbers separated by spaces, commas, a minus
     * sign not right after an exponent, or a second decimal point. For example, "M1-2" gives M [1,
     * -2], and "M0.5.5" gives M [0.5, 0.5].
     */
    public static PathSegment[] parsePath(String pathData) {
        int end = 1;
        int start = 0;
        ArrayList segments = new ArrayList();
        while (end < pathData.length()) {
            int next = end;
            // Advance to the next command letter; 'e' and 'E' belong to exponents.
            while (true) {
                if (next >= pathData.length()) {
                    break;
                }
                char charAt = pathData.charAt(next);
                if (((charAt - 'A') * (charAt - 'Z') <= 0 || (charAt - 'a') * (charAt - 'z') <= 0) && charAt != 'e'
                        && charAt != 'E') {
                    break;
                }
                next++;
            }
            String segment = pathData.substring(start, next).trim();
            if (!segment.isEmpty()) {
                PathSegment pathSegment;
                if (segment.charAt(0) == 'z' || segment.charAt(0) == 'Z') {
                    pathSegment = new PathSegment(segment.charAt(0), new float[0]);
                } else {
                    try {
                        // The segment's length is an upper bound on how many numbers it can hold.
                        // The array is trimmed to count afterwards with copyOf.
                        float[] values = new float[segment.length()];
                        int count = 0;
                        int length = segment.length();
                        int valueStart = 1;
                        while (valueStart < length) {
                            int position = valueStart;
                            boolean nextStartsHere = false;
                            boolean afterExponent = false;
                            boolean seenDot = false;
                            boolean ended = false;
                            for (; position < segment.length(); position++) {
                                char charAt2 = segment.charAt(position);
                                if (charAt2 == ' ') {
                                    afterExponent = false;
                                    ended = true;
                                } else if (charAt2 == 'E' || charAt2 == 'e') {
                                    afterExponent = true;
                                } else if (charAt2 == ',') {
                                    afterExponent = false;
                                    ended = true;
                                } else if (charAt2 == '-') {
                                    // A minus at the start of a number, or right after e/E,
                                    // belongs to that number, as in "1e-3". Anywhere else it
                                    // begins the next number, which is why the next scan starts at
                                    // the minus itself.
                                    if (position != valueStart && !afterExponent) {
                                        ended = true;
                                        nextStartsHere = true;
                                    }
                                    afterExponent = false;
                                } else if (charAt2 == '.') {
                                    if (!seenDot) {
                                        seenDot = true;
                                    } else {
                                        ended = true;
                                        nextStartsHere = true;
                                    }
                                    afterExponent = false;
                                } else {
                                    afterExponent = false;
                                }
                                if (ended) {
                                    break;
                                }
                            }
                            if (valueStart < position) {
                                values[count] = Float.parseFloat(segment.substring(valueStart, position));
                                count++;
                            }
                            // When a minus or second dot began the next number, scanning resumes
                            // on that character instead of skipping it as a separator.
                            if (nextStartsHere) {
                                valueStart = position;
                            } else {
                                valueStart = position + 1;
                            }
                        }
                        pathSegment = new PathSegment(segment.charAt(0), copyOf(values, count));
                    } catch (NumberFormatException e) {
                        throw new RuntimeException("error in parsing \"" + segment + "\"", e);
                    }
                }
                segments.add(pathSegment);
            }
            start = next;
            end = next + 1;
        }
        // Adds a single command letter left at the very end. For example, "M0 0Z" ends its loop
        // with only "Z" unread, and Z is added with no parameters.
        if (end - start == 1 && start < pathData.length()) {
            segments.add(new PathSegment(pathData.charAt(start), new float[0]));
        }
        return (PathSegment[]) segments.toArray(new PathSegment[0]);
    }

    /**
     * Each element takes at least 4 bytes, so the count may not exceed a quarter of the bytes left
     * in the frame. For example, 20 bytes left allow at most 5. This stops a corrupt count from
     * driving a long loop.
     */
    public static int readLength(Parcel parcel, int frameEnd) {
        int readInt = parcel.readInt();
        if (readInt >= 0 && readInt <= (frameEnd - parcel.dataPosition()) / 4) {
            return readInt;
        }
        throw new BadParcelableException(Messages.formatCode("Invalid length ", readInt));
    }

    /**
     * Every segment is copied through the copy constructor, so the result can be changed without
     * touching the input array's segments.
     */
    public static PathSegment[] deepCopy(PathSegment[] segments) {
        PathSegment[] copies = new PathSegment[segments.length];
        for (int i = 0; i < segments.length; i++) {
            copies[i] = new PathSegment(segments[i]);
        }
        return copies;
    }

    public static long readLong(Parcel parcel, int frameEnd, long defaultValue) {
        return hasField(parcel, frameEnd, 8) ? parcel.readLong() : defaultValue;
    }

    /**
     * API 28 and above handle unhandled-key listeners natively, so this returns false there. Below
     * that, per-view state lives in a view tag and holds the event and target views through weak
     * references, so neither is kept alive. The same event arriving again is ignored, which keeps
     * it from being processed twice.
     */
    public static boolean dispatchUnhandledKeyEventPre(View view, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }
        UnhandledKeyTag unhandledKeyTag = (UnhandledKeyTag) view.getTag(R.id.tag_unhandled_key_event_manager);
        if (unhandledKeyTag == null) {
            unhandledKeyTag = new UnhandledKeyTag();
            unhandledKeyTag.viewsWithListeners = null;
            unhandledKeyTag.capturedKeys = null;
            unhandledKeyTag.lastDispatchedEvent = null;
            view.setTag(R.id.tag_unhandled_key_event_manager, unhandledKeyTag);
        }
        Reference lastEvent = unhandledKeyTag.lastDispatchedEvent;
        if (lastEvent == null || lastEvent.get() != event) {
            unhandledKeyTag.lastDispatchedEvent = new WeakReference(event);
            if (unhandledKeyTag.capturedKeys == null) {
                unhandledKeyTag.capturedKeys = new SparseArray();
            }
            SparseArray capturedKeys = unhandledKeyTag.capturedKeys;
            Reference targetReference = null;
            // A key-up consumes the captured entry for its key code, so the target sees the up
            // event once and is then forgotten.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int indexOfKey = capturedKeys.indexOfKey(event.getKeyCode());
                if (indexOfKey >= 0) {
                    targetReference = (WeakReference) capturedKeys.valueAt(indexOfKey);
                    capturedKeys.removeAt(indexOfKey);
                }
            }
            if (targetReference == null) {
                targetReference = (WeakReference) capturedKeys.get(event.getKeyCode());
            }
            if (targetReference != null) {
                View target = (View) targetReference.get();
                if (target != null && target.isAttachedToWindow()) {
                    ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                    if (listeners != null) {
                        for (int size = listeners.size() - 1; size >= 0; size--) {
                            listeners.get(size).getClass();
                            Diagnostics.reportUnsupported();
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when the frame ended before this field. A null string from the parcel throws, and
     * a read that runs past the frame also throws.
     */
    public static String readString(Parcel parcel, int frameEnd) {
        if (hasField(parcel, frameEnd, 4)) {
            String readString = parcel.readString();
            checkFrameOverrun(parcel, frameEnd);
            if (readString != null) {
                return readString;
            }
            throw new BadParcelableException("Unreadable text");
        }
        return "";
    }

    /**
     * Below API 28 this reproduces the platform's key dispatch order for activities and dialogs,
     * adding the unhandled-key step in between. API 28 and above hand the event straight to the
     * component. A null dispatchCallback always gives false.
     */
    public static boolean dispatchKeyEvent(KeyEventDispatcher.Component dispatchCallback, View view,
            Window.Callback callback, KeyEvent event) {
        KeyEvent.DispatcherState dispatcherState;
        if (dispatchCallback != null) {
            boolean handled = false;
            if (Build.VERSION.SDK_INT >= 28) {
                return dispatchCallback.superDispatchKeyEvent(event);
            }
            if (callback instanceof Activity) {
                Activity activity = (Activity) callback;
                // onUserInteraction is called first, as Activity.dispatchKeyEvent does, so it
                // fires even for keys consumed later.
                activity.onUserInteraction();
                Window window = activity.getWindow();
                if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    ActionBar actionBar = activity.getActionBar();
                    // Only the menu key on a window with an action bar goes to the action bar's
                    // onMenuKeyEvent, found by reflection. A missing method, a null result or a
                    // failed call all continue with normal dispatch.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        if (!menuKeyEventChecked) {
                            try {
                                onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent",
                                        new Class[]{KeyEvent.class});
                            } catch (NoSuchMethodException ignored) {
                            }
                            menuKeyEventChecked = true;
                        }
                        Method method = onMenuKeyEventMethod;
                        if (method != null) {
                            try {
                                Object invoke = method.invoke(actionBar, new Object[]{event});
                                if (invoke != null) {
                                    handled = ((Boolean) invoke).booleanValue();
                                }
                            } catch (IllegalAccessException | InvocationTargetException ignored) {
                            }
                        }
                        if (handled) {
                            return true;
                        }
                    }
                }
                if (window.superDispatchKeyEvent(event)) {
                    return true;
                }
                View decorView = window.getDecorView();
                // Unhandled-key listeners get the event after the view hierarchy declines it and
                // before the activity's own key callbacks.
                if (KeyEventHelper.dispatchUnhandledKeyEvent(decorView, event)) {
                    return true;
                }
                if (decorView != null) {
                    dispatcherState = decorView.getKeyDispatcherState();
                } else {
                    dispatcherState = null;
                }
                // The decor view's dispatcher state is passed so long-press and key tracking work.
                // Without a decor view, null is used.
                return event.dispatch(activity, dispatcherState, activity);
            }
            if (callback instanceof Dialog) {
                Dialog dialog = (Dialog) callback;
                if (!onKeyListenerChecked) {
                    try {
                        Field declaredField = Dialog.class.getDeclaredField("mOnKeyListener");
                        onKeyListenerField = declaredField;
                        declaredField.setAccessible(true);
                    } catch (NoSuchFieldException ignored) {
                    }
                    onKeyListenerChecked = true;
                }
                Field field = onKeyListenerField;
                DialogInterface.OnKeyListener onKeyListener = null;
                if (field != null) {
                    try {
                        onKeyListener = (DialogInterface.OnKeyListener) field.get(dialog);
                    } catch (IllegalAccessException ignored) {
                    }
                }
                // The dialog's key listener, read by reflection, gets first refusal, just as
                // Dialog.dispatchKeyEvent does.
                if (onKeyListener != null && onKeyListener.onKey(dialog, event.getKeyCode(), event)) {
                    return true;
                }
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow.superDispatchKeyEvent(event)) {
                    return true;
                }
                View dialogDecorView = dialogWindow.getDecorView();
                if (KeyEventHelper.dispatchUnhandledKeyEvent(dialogDecorView, event)) {
                    return true;
                }
                if (dialogDecorView != null) {
                    dispatcherState = dialogDecorView.getKeyDispatcherState();
                } else {
                    dispatcherState = null;
                }
                return event.dispatch(dialog, dispatcherState, dialog);
            }
            // Other callbacks try the given view's unhandled-key listeners before the component's
            // own dispatch.
            if (view != null && KeyEventHelper.dispatchUnhandledKeyEvent(view, event)
                    || dispatchCallback.superDispatchKeyEvent(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * API 29 and above call the public method. API 23 to 28 reach it through reflection under a
     * shared lock. Below 23 the call does nothing.
     */
    public static void rebaseTheme(Resources.Theme theme) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 29) {
            theme.rebase();
            return;
        }
        if (sdk >= 23) {
            Object lock = ThemeRebaseCache.lock;
            synchronized (lock) {
                if (!ThemeRebaseCache.rebaseMethodFetched) {
                    try {
                        Method rebaseMethod = Resources.Theme.class.getDeclaredMethod("rebase");
                        ThemeRebaseCache.rebaseMethod = rebaseMethod;
                        rebaseMethod.setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        Log.i("ResourcesCompat", "Failed to retrieve rebase() method", e);
                    }
                    ThemeRebaseCache.rebaseMethodFetched = true;
                }
                Method method = ThemeRebaseCache.rebaseMethod;
                if (method != null) {
                    try {
                        method.invoke(theme);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.i("ResourcesCompat", "Failed to invoke rebase() method via reflection", e);
                        // After a failed invoke the cached method is cleared while the fetched
                        // flag stays set, so reflection is never tried again in this process.
                        ThemeRebaseCache.rebaseMethod = null;
                    }
                }
            }
        }
    }

    /**
     * Fills in the placeholder written by beginWriteFrame with the payload length, excluding the
     * 4-byte header, then restores the write position. For example, frameStart 8 and position 28
     * store 16.
     */
    public static void endWriteFrame(Parcel parcel, int frameStart) {
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(frameStart);
        parcel.writeInt(dataPosition - frameStart - 4);
        parcel.setDataPosition(dataPosition);
    }

    /**
     * resolveRefs is true, so attribute and resource references are followed to the final value.
     * null means the theme does not define the attribute.
     */
    public static TypedValue resolveAttribute(Context context, int attribute) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attribute, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * Reason 0 gives an empty string so callers can append it without a label. Values outside 0 to
     * 11 show as "unknown (n)".
     */
    public static String describeReason(int reason) {
        switch (reason) {
            case 0:
                return "";
            case 1:
                return "network";
            case 2:
                return "storage full";
            case 3:
                return "storage access";
            case 4:
                return "not found on the server";
            case 5:
                return "forbidden";
            case 6:
                return "sign-in needed";
            case 7:
                return "link expired";
            case 8:
                return "duplicate torrent";
            case 9:
                return "invalid torrent";
            case 10:
                return "waiting for a condition";
            case 11:
                return "other";
            default:
                return "unknown (" + reason + ")";
        }
    }

    /**
     * Only values typed as booleans count. An attribute resolving to any other type returns
     * defaultValue rather than being coerced.
     */
    public static boolean resolveBoolean(Context context, int attribute, boolean defaultValue) {
        TypedValue typedValue = resolveAttribute(context, attribute);
        if (typedValue == null || typedValue.type != TypedValue.TYPE_INT_BOOLEAN) {
            return defaultValue;
        }
        if (typedValue.data != 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the unthemed entries in the given cache object through reflection. Each lookup
     * failure is logged once and then skipped on later calls. A null entries array is left alone.
     */
    public static void flushThemedResourceCache(Object cache) {
        if (!themedResourceCacheChecked) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            themedResourceCacheChecked = true;
        }
        Class cacheClass = themedResourceCacheClass;
        if (cacheClass != null) {
            if (!unthemedEntriesChecked) {
                try {
                    Field declaredField = cacheClass.getDeclaredField("mUnthemedEntries");
                    unthemedEntriesField = declaredField;
                    declaredField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e);
                }
                unthemedEntriesChecked = true;
            }
            Field field = unthemedEntriesField;
            if (field != null) {
                LongSparseArray longSparseArray = null;
                try {
                    longSparseArray = (LongSparseArray) field.get(cache);
                } catch (IllegalAccessException e) {
                    Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries",
                            e);
                }
                if (longSparseArray != null) {
                    longSparseArray.clear();
                }
            }
        }
    }

    /**
     * Only decimal integers (TYPE_INT_DEC) are accepted, so a value stored as hex returns
     * defaultValue.
     */
    public static int resolveInteger(Context context, int attribute, int defaultValue) {
        TypedValue typedValue = resolveAttribute(context, attribute);
        return (typedValue == null || typedValue.type != TypedValue.TYPE_INT_DEC) ? defaultValue : typedValue.data;
    }

    /**
     * Same resolution as getThemeColor, but an unresolved attribute gives defaultValue instead of
     * throwing.
     */
    public static int resolveColor(Context context, int attribute, int defaultValue) {
        TypedValue typedValue = resolveAttribute(context, attribute);
        Integer color = null;
        if (typedValue != null) {
            int resourceId = typedValue.resourceId;
            if (resourceId != 0) {
                color = Integer.valueOf(ContextCompat.getColor(context, resourceId));
            } else {
                color = Integer.valueOf(typedValue.data);
            }
        }
        return color != null ? color.intValue() : defaultValue;
    }

    /**
     * An unresolved attribute returns the fallback. A non-string value is reported and returns
     * null. Strings that are neither "cubic-bezier(...)" nor "path(...)" are loaded as an
     * interpolator resource through their resource id.
     */
    public static TimeInterpolator resolveInterpolator(Context context, int attribute,
            TimeInterpolator fallbackInterpolator) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attribute, typedValue, true)) {
            return fallbackInterpolator;
        }
        if (typedValue.type != TypedValue.TYPE_STRING) {
            Diagnostics.reportError("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
            return null;
        }
        String value = String.valueOf(typedValue.string);
        if (!isFunctionOf(value, "cubic-bezier") && !isFunctionOf(value, "path")) {
            return AnimationUtils.loadInterpolator(context, typedValue.resourceId);
        }
        if (isFunctionOf(value, "cubic-bezier")) {
            // 13 is the length of "cubic-bezier(", and the closing parenthesis is dropped. Exactly
            // four comma-separated points are required, each in 0 to 1.
            String[] controlPoints = value.substring(13, value.length() - 1).split(",");
            if (controlPoints.length == 4) {
                return new PathInterpolator(parseControlPoint(0, controlPoints), parseControlPoint(1, controlPoints),
                        parseControlPoint(2, controlPoints), parseControlPoint(3, controlPoints));
            }
            throw new IllegalArgumentException(
                    "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: "
                            + controlPoints.length);
        } else if (!isFunctionOf(value, "path")) {
            Diagnostics.reportError("Invalid motion easing type: ".concat(value));
            return null;
        } else {
            // 5 is the length of "path(". A parse or conversion failure is rethrown with the path
            // text attached.
            String pathData = value.substring(5, value.length() - 1);
            Path path = new Path();
            PathSegment[] segments = parsePath(pathData);
            try {
                PathSegment.toPath(segments, path);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error in parsing ".concat(pathData), e);
            }
            return new PathInterpolator(path);
        }
    }

    /**
     * The reason is handed to a ResumeTask posted on a handler bound to the main looper, so this
     * can be called from any thread.
     */
    public void postTypefaceFailed(int reason) {
        new Handler(Looper.getMainLooper()).post(new ResumeTask(reason, 5, this));
    }

    public abstract boolean isSettlingVelocity(float velocity);

    public abstract boolean shouldHide(View view, float velocity);

    public abstract float calculateSlideOffset(int position);

    public abstract void onTypefaceFailed(int reason);

    public abstract void onTypefaceLoaded(Typeface typeface);

    public abstract void onTypefaceApplied(Typeface typeface, boolean fontResolvedSynchronously);

    public abstract int getLeadingMargin(ViewGroup.MarginLayoutParams marginLayoutParams);

    public abstract int getViewEdge(View view);

    public abstract int getTrailingMargin(ViewGroup.MarginLayoutParams marginLayoutParams);

    public abstract int getMaxOffset();

    public abstract int getMinOffset();

    public abstract void setMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int margin);

    public abstract void updateMargins(ViewGroup.MarginLayoutParams marginLayoutParams, int leadingMargin,
            int trailingMargin);

    public abstract boolean isReleasedCloseToEdge(View view);

    public abstract boolean isSwipeSignificant(float velocityX, float velocityY);

    public abstract int getParentInnerEdge(CoordinatorLayout coordinatorLayout);

    public abstract int getSheetEdge();

    public abstract int getHiddenOffset();

    public abstract int getExpandedOffset();
}
