// Read by kotlinc only, never compiled by javac nor packaged: kotlinc cannot name kotlinx-serialization's
// anonymous ClassValue by its binary name, so this declares it; the real class loads from the jar.
package kotlinx.serialization.internal;

public final class ClassValueCache$initClassValue$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        throw new UnsupportedOperationException();
    }
}
