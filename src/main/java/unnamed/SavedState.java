/*
 * Saved view state that carries one extra Parcelable after the superclass state. The parcel
 * constructor and writeToParcel must use the same order: superclass state first, then the nested
 * parcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

/** State persisted against the widget */
public final class SavedState extends AbsSavedState {
    public Parcelable parcelableState;

   public SavedState(Parcelable superState) {
     super(superState);
   }

   @SuppressWarnings("deprecation")
   public SavedState(Parcel source, ClassLoader classLoader) {
     super(source, classLoader);

     // When no loader is given, LayoutManager's class loader is used.
     this.parcelableState = source.readParcelable(classLoader != null ? classLoader
         : RecyclerView.LayoutManager.class.getClassLoader());
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
       super.writeToParcel(dest, flags);

       // Written after the superclass state to match the read order in the parcel constructor.
       dest.writeParcelable(this.parcelableState, 0 /* flags */);
   }

public static final Parcelable.Creator<SavedState> CREATOR = new CreatorFactory(5);
}
