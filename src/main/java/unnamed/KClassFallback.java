/*
 * Reports Object as its Java class. Every KClassFallback equals every other, since the
 * Object.class comparison is always true, and each instance hashes as Object.class and prints with
 * a reflection-unavailable note.
 */
package unnamed;

public final class KClassFallback implements KClassProvider {
    @Override
    public final Class getJavaClass() {
        return Object.class;
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof KClassFallback && Object.class.equals(Object.class);
    }

    @Override
    public final int hashCode() {
        return this.getJavaClass().hashCode();
    }

    @Override
    public final String toString() {
        return this.getJavaClass() + " (Kotlin reflection is not available)";
    }
}
