package unnamed;

/** Where an animation's values come from; it declares no methods. */
public interface AnimatorSource {}
