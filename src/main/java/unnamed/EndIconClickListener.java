/*
 * On a click it takes the EditText from the toggle delegate, swaps the transformation method, puts
 * the cursor back and then asks the delegate to redraw the icon.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/**
 * Click on a text field's end icon. Kind 3 is the password toggle: it shows or masks the text,
 * keeps the cursor where it was and refreshes the icon.
 */
public final class EndIconClickListener implements View.OnClickListener {
    public final int kind;
    public final Object delegate;

    public EndIconClickListener(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        PasswordToggleDelegate toggle = (PasswordToggleDelegate) delegate;
        EditText editText = toggle.editText;
        // With no edit text attached there is nothing to toggle, so the click is ignored.
        if (editText == null) {
            return;
        }
        // Read before the swap so the cursor can be restored afterwards.
        int selection = editText.getSelectionEnd();
        // isIconChecked() is true while the text is shown.
        editText.setTransformationMethod(toggle.isIconChecked() ? PasswordTransformationMethod.getInstance() : null);
        // getSelectionEnd returns -1 when there is no selection, and setSelection(-1) would throw,
        // so only a real position is restored.
        if (selection >= 0) {
            editText.setSelection(selection);
        }
        // Runs last, so the icon is redrawn for the state just applied.
        toggle.refreshIconState();
    }
}
