/*
 * Single-method callback whose boolean return tells the caller whether it accepted the record.
 */
package unnamed;

/** A screen that shows finished operations; false leaves the record queued for later. */
public interface OperationListener {
    boolean onOperation(OperationRecord operation);
}
