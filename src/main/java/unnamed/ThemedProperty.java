package unnamed;

/** CompatUtils.createProperty's type 1; like DefaultProperty, it is not known what it animates. */
public final class ThemedProperty extends DefaultProperty {
}
