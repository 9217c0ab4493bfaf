/*
 * Writes pasted or dropped clip content into a TextView's editable text. The first item that
 * yields text replaces the current selection, and each later item goes on a new line at the
 * cursor. Content from the input method is returned unhandled.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class TextViewContentReceiver implements OnReceiveContentListener {
  @Override
  public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
    if (Log.isLoggable("ReceiveContent", Log.DEBUG)) Log.d("ReceiveContent", "onReceive: " + payload);
    // Content from the input method is left to the default handling.
    if (payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) return payload;

    final ClipData clip = payload.getClip();
    // Only the plain-text flag is read from these flags.
    final int flags = payload.getFlags();

    var handled = false;
    final TextView textView = (TextView) view;
    final Editable editable = (Editable) textView.getText();
    final Context context = textView.getContext();
    for (var i = 0; i < clip.getItemCount(); i++) {
      CharSequence text;
      if ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
        // Plain text requested: drop any styling.
        text = clip.getItemAt(i).coerceToText(context);
        if (text instanceof Spanned) {
          text = text.toString();
        }
      } else {
        text = clip.getItemAt(i).coerceToStyledText(context);
      }

      // Items that yield no text are skipped and do not count as the first item.
      if (text == null) continue;
      if (!handled) {
        handled = true;

        int selStart = Selection.getSelectionStart(editable);
        int selEnd = Selection.getSelectionEnd(editable);
        // Orders the two selection ends and clamps them at 0, since a missing selection reads as
        // -1. For example, a selection from 5 back to 2 replaces the range 2..5.
        final int startOffset = Math.max(0, Math.min(selStart, selEnd));
        final int endOffset = Math.max(0, Math.max(selStart, selEnd));
        // Puts the cursor at the end of the range before replacing, so it follows the inserted
        // text and later items land after it.
        Selection.setSelection(editable, endOffset);
        editable.replace(startOffset, endOffset, text);
      } else {
        editable.insert(Selection.getSelectionEnd(editable), "\n");
        editable.insert(Selection.getSelectionEnd(editable), text);
        }
      }
    // Returns null whether or not any item had text, so nothing is passed on to default handling.
    return null;
    }
}
