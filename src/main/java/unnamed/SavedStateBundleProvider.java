package unnamed;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateBundleProvider implements StateBundleSource {
    public final StateRegistry registry;
    public final LazyHolder provider;
    public boolean dirty;
    public Bundle restoredState;

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        SavedStateHolder holder = (SavedStateHolder) provider.get();
        Iterator iterator = holder.values.entrySet().iterator();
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

    public SavedStateBundleProvider(StateRegistry registry, ViewModelOwner owner) {
        // Throws NullPointerException on a null registry. The holder is created lazily through
        // LazyHolder.
        registry.getClass();
        this.registry = registry;
        this.provider = new LazyHolder(new ProviderFactory(3, owner));
    }
}
