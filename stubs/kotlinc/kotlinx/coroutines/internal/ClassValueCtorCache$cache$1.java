// Read by kotlinc only, never compiled by javac nor packaged: kotlinc cannot name kotlinx-coroutines'
// anonymous ClassValue by its binary name, so this declares it; the real class loads from the jar.
package kotlinx.coroutines.internal;

public final class ClassValueCtorCache$cache$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        throw new UnsupportedOperationException();
    }
}
