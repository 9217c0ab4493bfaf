/*
 * End-icon behavior that lets the user show or hide the text of the attached EditText. The icon
 * reads as checked whenever the field lacks a PasswordTransformationMethod, meaning its text is
 * visible, and the shared EndIconClickListener handles taps. setUp puts a
 * PasswordTransformationMethod on fields with one of four exact input types, and tearDown puts it
 * on any attached field.
 */
package unnamed;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import idm.internet.download.manager.sdk.demo.R;

/** Password Toggle end icon. */
public final class PasswordToggleDelegate extends EndIconDelegate {
    public final EndIconClickListener clickListener = new EndIconClickListener(3, this);
    public int iconResId = R.drawable.design_password_eye;
    public EditText editText;

    public PasswordToggleDelegate(EndCompoundLayout endLayout, int resId) {
        super(endLayout);
        // A resId of 0 keeps the default eye drawable.
        if (resId != 0) {
            iconResId = resId;
        }
    }

    @Override
    public final void beforeEditTextChanged() {
        refreshIconState();
    }

    @Override
    public final int getIconContentDescriptionResId() {
        return R.string.password_toggle_content_description;
    }

    @Override
    public final int getIconDrawableResId() {
        return iconResId;
    }

    @Override
    public final View.OnClickListener getOnIconClickListener() {
        return clickListener;
    }

    @Override
    public final boolean isIconCheckable() {
        return true;
    }

    @Override
    public final boolean isIconChecked() {
        // With no field attached, the icon reads as checked.
        return !(editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        // Stores the field first so refreshIconState() sees it.
        this.editText = editText;
        refreshIconState();
    }

    @Override
    public final void setUp() {
        // Hides text only for these four exact input type values; other fields keep their current
        // transformation.
        if (editText != null && (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public final void tearDown() {
        if (editText != null) {
            // The field is left hiding its text when this icon is torn down.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
