/*
 * SpannableStringBuilder that copies the given text and remembers a watcher class for callers to
 * check; construction does nothing else.
 */
package unnamed;

import android.text.SpannableStringBuilder;

/**
 * Editable text made for a given span class (emoji2's own builder has no public constructor).
 */
public final class ClassEditable extends SpannableStringBuilder {
    public final Class<?> watcherClass;

    public ClassEditable(Class<?> watcherClass, CharSequence text) {
        super(text);
        this.watcherClass = watcherClass;
    }
}
