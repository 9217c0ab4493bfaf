package unnamed;

/** Base of DefaultRandomSource; it carries no state of its own. */
public class BaseHolder {}
