package unnamed;

/** Marker type of ResourceBase; it declares no methods. */
public interface ItemListener {}
