package unnamed;

/**
 * Implemented by objects that accept a replacement shape model.
 */
public interface ShapeAppearanceTarget {
    void setShapeAppearanceModel(ShapeModel model);
}
