/*
 * Supplies a saved-state Bundle for a SavedStateRegistry. The bundle starts as a copy of any
 * previously restored entries, and the provider then checks the handles held by the owner's
 * SavedStateHandlesVM, which is fetched on first use.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistry;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateBundleProvider implements SavedStateRegistry.SavedStateProvider {
    public final SavedStateRegistry registry;
    public final Lazy<SavedStateHandlesVM> provider;
    public boolean dirty;
    public Bundle restoredState;

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            // putAll copies the mappings into a fresh bundle, so adding or removing keys in the
            // result leaves restoredState unchanged.
            bundle.putAll(bundle2);
        }
        SavedStateHandlesVM holder = provider.getValue();
        Iterator iterator = holder.getHandles().entrySet().iterator();
        // With no handles, the result holds only the restored entries and dirty is cleared.
        if (!iterator.hasNext()) {
            this.dirty = false;
            return bundle;
        }
        Map.Entry entry = (Map.Entry) iterator.next();
        String str = (String) entry.getKey();
        entry.getValue().getClass();
        Failure.raise();
        return null;
    }

    public SavedStateBundleProvider(SavedStateRegistry registry, ViewModelStoreOwner owner) {
        // Throws NullPointerException on a null registry. The holder is created lazily through
        // kotlin.Lazy.
        registry.getClass();
        this.registry = registry;
        this.provider = LazyKt.lazy(() -> SavedStateHandleSupport.getSavedStateHandlesVM(owner));
    }
}
