package unnamed;

import android.text.Editable;

public final class ClassedEditableFactory extends Editable.Factory {
    public static final Object LOCK = new Object();
    public static volatile ClassedEditableFactory INSTANCE;
    public static Class<?> watcherClass;

    @Override
    public final Editable newEditable(CharSequence source) {
        // watcherClass is read once into a local; while it is unset, the platform default Editable is
        // returned.
        Class<?> cls = watcherClass;
        if (cls != null) {
            return new ClassEditable(cls, source);
        }
        return super.newEditable(source);
    }
}
