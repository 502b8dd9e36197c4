/*
 * Wraps JDK exception and future constructors and three cache lookups as @JvmStatic calls on one
 * object. Each method makes a single call and keeps no state, so the calls need no order.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import kotlinx.serialization.internal.`ClassValueCache$initClassValue$1`
import kotlinx.serialization.internal.`ClassValueParametrizedCache$initClassValue$1`

object ExternalSyntheticApiModelOutline0 {
    /**
     * All three strings may be null, and they go unchanged to the JDK constructor.
     */
    @JvmStatic
    fun createFileSystemException(
        file: String?,
        other: String?,
        reason: String?,
    ): FileSystemException = FileSystemException(file, other, reason)

    @JvmStatic
    fun createNoSuchFileException(
        file: String?,
        other: String?,
        reason: String?,
    ): NoSuchFileException = NoSuchFileException(file, other, reason)

    /**
     * The overloads differ only in cache type, and each returns that cache's get result as Any?.
     */
    @JvmStatic
    fun getCachedValue(
        cache: `ClassValueCache$initClassValue$1`,
        type: Class<*>?,
    ): Any? = cache.get(type)

    @JvmStatic
    fun getCachedValue(
        cache: `ClassValueParametrizedCache$initClassValue$1`,
        type: Class<*>?,
    ): Any? = cache.get(type)

    @JvmStatic
    fun getCachedValue(
        cache: `ClassValueCtorCache$cache$1`,
        type: Class<*>?,
    ): Any? = cache.get(type)

    /**
     * Because of the star projection, callers must cast the future before completing it with a
     * value.
     */
    @JvmStatic
    fun newCompletableFuture(): CompletableFuture<*> = CompletableFuture<Any?>()

    /**
     * The body is empty, so calling it has no effect.
     */
    @JvmStatic
    fun noOp() {
    }
}
