/*
 * A single-method interface, so an implementation can be a lambda or a method reference.
 */
package unnamed;

/** Gives the Java class that a Kotlin class reference stands for. */
public interface KClassProvider {
    Class getJavaClass();
}
