package unnamed;

/** The list behind a {@link LocaleListCompat}; equality, hash and text come from the list. */
public interface LocaleListInterface {}
