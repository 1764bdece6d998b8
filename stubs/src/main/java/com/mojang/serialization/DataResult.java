// Stand-in for DataFixerUpper's DataResult; not Mojang's code.
package com.mojang.serialization;

import com.google.common.base.Suppliers;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Carries no Lifecycle, unlike DFU's DataResult, which tracks one on every success and error.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) { return new Success<>(result); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }

    Optional<R> result();

    Optional<Error<R>> error();

    /** The result, or else the partial value of an error. */
    Optional<R> resultOrPartial();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    default boolean isSuccess() { return this instanceof Success; }

    default boolean hasResultOrPartial() { return resultOrPartial().isPresent(); }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) { result().ifPresent(consumer); return this; }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return resultOrPartial();
    }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) throw exception.apply(e.message());
        return result().get();
    }

    /**
     * When this is an error with no partial, the second result's error message is dropped here,
     * whereas DFU's apply2 joins both messages.
     */
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        return flatMap(a -> second.map(b -> function.apply(a, b)));
    }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }

        public Optional<Error<R>> error() { return Optional.empty(); }

        public Optional<R> resultOrPartial() { return result(); }

        public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return new Success<>(function.apply(value)); }

        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) { return function.apply(value); }

        @Override
        public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public Error {
            messageSupplier = Suppliers.memoize(messageSupplier::get);
        }

        public String message() { return messageSupplier.get(); }

        public Optional<R> result() { return Optional.empty(); }

        public Optional<Error<R>> error() { return Optional.of(this); }

        public Optional<R> resultOrPartial() { return partialValue; }

        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<T> next = function.apply(partialValue.get());
            if (next instanceof Error<T> e) return new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            return new Error<>(messageSupplier, next.result());
        }

        @Override
        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
