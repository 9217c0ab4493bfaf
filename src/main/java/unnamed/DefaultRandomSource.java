/*
 * Declares a final subclass of BaseHolder that adds no members.
 */
package unnamed;

public final class DefaultRandomSource extends BaseHolder {}
