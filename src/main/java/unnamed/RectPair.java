/*
 * Pair of rectangles with value equality, used where two Rects must act as one key.
 */
package unnamed;

import android.graphics.Rect;

public final class RectPair {

  public final Rect first;
  public final Rect second;

  public RectPair(Rect first, Rect second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof RectPair) {
    RectPair p = (RectPair) obj;
    // Compares both rectangles by value and in order.
    return p.first.equals(first) && p.second.equals(second);
  }
    return false;
}

 @Override
   public final int hashCode() {
     // XOR of both hashes, so pairs that are equal hash alike.
     return this.first.hashCode() ^ this.second.hashCode();
   }

 @Override
   public final String toString() {
     return "Pair{" + this.first + " " + this.second + "}";
 }
}
