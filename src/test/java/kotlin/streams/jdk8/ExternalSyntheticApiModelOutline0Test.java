/*
 * Exercises a helper class's static factories for file-system exceptions and futures, and its
 * getCachedValue overloads, against ClassValue-backed caches from kotlinx coroutines and
 * serialization. Private cache fields are read by reflection, then lookUp invokes the overload
 * matching each cache object's runtime class. Cache checks require repeated lookups to return the
 * same entry and run the compute function once.
 */
package kotlin.streams.jdk8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;
import kotlinx.serialization.internal.CachingKt;
import kotlinx.serialization.internal.StringSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric: kotlinx-coroutines looks for android.os.Build, which only a sandbox can load.
@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutline0Test {
    @Test
    public void createsFileSystemExceptionsFromThePartsGiven() {
        // Message format is "file -> other: reason"; with other and reason null only the file name
        // remains.
        FileSystemException e = ExternalSyntheticApiModelOutline0.createFileSystemException("a", "b", "busy");
        assertEquals("a -> b: busy", e.getMessage());
        assertEquals("a", ExternalSyntheticApiModelOutline0.createFileSystemException("a", null, null).getMessage());
        NoSuchFileException missing = ExternalSyntheticApiModelOutline0.createNoSuchFileException("f", null, "gone");
        assertEquals("f: gone", missing.getMessage());
        // A fresh future must not be complete yet; noOp only has to return without throwing.
        assertFalse(ExternalSyntheticApiModelOutline0.newCompletableFuture().isDone());
        ExternalSyntheticApiModelOutline0.noOp();
    }

    @Test
    public void looksUpTheKotlinxClassValueCaches() throws Exception {
        Object ctorCache = staticField("kotlinx.coroutines.internal.ClassValueCtorCache", "cache");
        Function1<Throwable, Throwable> copier = (Function1<Throwable, Throwable>) lookUp(ctorCache, IllegalStateException.class);
        // The copier must rebuild the exception with the same type and message.
        Throwable copy = copier.invoke(new IllegalStateException("boom"));
        assertTrue(copy instanceof IllegalStateException);
        assertEquals("boom", copy.getMessage());

        // Counts how often the serializer factory runs, so caching can be proven below.
        AtomicInteger computed = new AtomicInteger();
        Object cache = CachingKt.createCache(type -> {
            computed.incrementAndGet();
            return StringSerializer.INSTANCE;
        });
        Object classValue = field(cache, "classValue");
        Object entry = lookUp(classValue, String.class);
        assertSame(StringSerializer.INSTANCE, field(entry, "serializer"));
        // A second lookup must yield the identical entry without calling the factory again.
        assertSame(entry, lookUp(classValue, String.class));
        assertEquals(1, computed.get());

        Object parametrized = field(CachingKt.createParametrizedCache((type, args) -> StringSerializer.INSTANCE), "classValue");
        assertSame(lookUp(parametrized, String.class), lookUp(parametrized, String.class));
    }

    /** getCachedValue's overload for the anonymous ClassValue's own type. */
    private static Object lookUp(Object classValue, Class<?> type) throws Exception {
        // getMethod matches parameter types exactly, so the overload is chosen by the cache
        // object's runtime class; a mismatch throws NoSuchMethodException. The null receiver works
        // because the method is static.
        Method m = ExternalSyntheticApiModelOutline0.class.getMethod("getCachedValue", classValue.getClass(), Class.class);
        return m.invoke(null, classValue, type);
    }

    private static Object staticField(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
