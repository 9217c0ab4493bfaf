/*
 * Wraps a platform View.AccessibilityDelegate for callers that use compat node types, and most
 * methods forward straight to the wrapped delegate. performAccessibilityAction makes three
 * attempts in order: a matching action entry stored in a host view tag, then the delegate, then,
 * for the clickable-span action, a click on a span kept by weak reference under another tag. The
 * bridge is built once per instance and holds a reference back to it.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import idm.internet.download.manager.sdk.demo.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/** Compat delegate for {@link View.AccessibilityDelegate}. */
public class AccessibilityDelegateCompat {

    /**
     * Plain platform delegate shared by every no-argument instance; its methods run the view's
     * default accessibility behaviour.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE =
            new View.AccessibilityDelegate();

    public final View.AccessibilityDelegate delegate;
    /**
     * Built in the constructor, so it is never null after construction.
     */
    public final AccessibilityBridge helper;

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public AccessibilityDelegateCompat(View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
        // delegate is assigned first, so it is already set if the bridge reads it while being
        // built.
        helper = new AccessibilityBridge(this);
    }

    public boolean dispatchPopulateAccessibilityEvent(
            View host, AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    /**
     * Wraps the delegate's node provider for the host, or returns null if it has none.
     */
    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        AccessibilityNodeProvider provider = delegate.getAccessibilityNodeProvider(host);
        if (provider != null) return new AccessibilityNodeProviderCompat(provider);
        return null;
    }

    public void onInitializeAccessibilityEvent(
            View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The platform delegate takes the raw node, so the compat wrapper is unwrapped before
        // forwarding.
        delegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }

    public void onPopulateAccessibilityEvent(
            View host, AccessibilityEvent event) {
        delegate.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(
            ViewGroup host, View child, AccessibilityEvent event) {
        return delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(
            View host, int action, Bundle args) {
        // The tag is assumed to hold only ActionEntry objects; the cast is unchecked.
        List<ActionEntry> actions =
                (List<ActionEntry>) host.getTag(R.id.tag_accessibility_actions);
        if (actions == null) {
            // An empty list lets the loop run zero times instead of needing null checks.
            actions = Collections.emptyList();
        }

        boolean handled = false;
        for (int i = 0; i < actions.size(); i++) {
            ActionEntry action1 = actions.get(i);
            // Only the first entry with a matching id is used; the break ends the search even when
            // that entry has no command, which leaves handled false for the fallbacks.
            if (action1.getId() == action) {
                Class<?> argumentClass =
                        action1.argumentClass;
                ViewCommand command = action1.command;
                if (command != null) {
                    if (argumentClass != null) {
                        try {
                            // The created argument never has the expected type, so this always
                            // ends in the logged failure.
                            if (argumentClass.getDeclaredConstructor().newInstance() == null) {
                                throw new NullPointerException();
                            }
                            throw new ClassCastException();
                        } catch (Exception e) {
                            Log.e(
                                    "A11yActionCompat",
                                    "Failed to execute command with argument class ViewCommandArgument: "
                                            .concat(argumentClass.getName()),
                                    e);
                        }
                    }
                    // A false return still lets the delegate and span paths try.
                    handled = command.perform(host);
                }
                break;
            }
        }

        if (!handled) {
            // Reached when no entry matched or its command returned false.
            handled = delegate.performAccessibilityAction(host, action, args);
        }

        // If the action was not handled, try to treat it as a click on a ClickableSpan in the
        // view's text.
        if (!handled && action == R.id.accessibility_action_clickable_span && args != null) {
            // A missing id gives -1, which is looked up like any other key.
            int spanId = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);

            SparseArray<WeakReference<ClickableSpan>> spans =
                    (SparseArray<WeakReference<ClickableSpan>>)
                            host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                WeakReference<ClickableSpan> reference = spans.get(spanId);
                // A cleared weak reference is treated like a missing entry.
                ClickableSpan span = reference != null ? reference.get() : null;
                // If the span does not exist anymore, do nothing.
                if (span != null) {
                    // The span is clicked only if it is still among the ClickableSpans of the
                    // node's current text, so a span left over from older text is ignored.
                    CharSequence text = host.createAccessibilityNodeInfo().getText();
                    Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
                    ClickableSpan[] spans2 = null;
                    if (spanned != null) {
                        spans2 =
                                spanned.getSpans(
                                        0,
                                        text.length(),
                                        ClickableSpan.class);
                    }
                    for (int i = 0; spans2 != null && i < spans2.length; i++) {
                        if (span.equals(spans2[i])) {
                            span.onClick(host);
                            handled = true;
                            break;
                        }
                    }
                }
            }
        }

        // True when a tagged command, the delegate or a span click handled the action.
        return handled;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(
            View host, AccessibilityEvent event) {
        delegate.sendAccessibilityEventUnchecked(host, event);
    }
}
