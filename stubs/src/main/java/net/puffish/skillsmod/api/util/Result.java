// Stand-in for Pufferfish's Skills' Result; not that mod's code.
package net.puffish.skillsmod.api.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** Either a success value or a failure value. */
public final class Result<S, F> {
    private final S success;
    private final F failure;

    private Result(S success, F failure) {
        this.success = success;
        this.failure = failure;
    }

    public static <S, F> Result<S, F> success(S value) { return new Result<>(value, null); }

    public static <S, F> Result<S, F> failure(F value) { return new Result<>(null, value); }

    public boolean isSuccess() { return failure == null; }

    public Optional<S> getSuccess() { return isSuccess() ? Optional.ofNullable(success) : Optional.empty(); }


    public <S2> Result<S2, F> andThen(Function<S, Result<S2, F>> next) {
        return isSuccess() ? next.apply(success) : failure(failure);
    }

    public <S2> Result<S2, F> mapSuccess(Function<S, S2> mapper) {
        return isSuccess() ? success(mapper.apply(success)) : failure(failure);
    }

    public Result<S, F> ifSuccess(Consumer<S> consumer) {
        if (isSuccess()) consumer.accept(success);
        return this;
    }

    public Result<S, F> ifFailure(Consumer<F> consumer) {
        if (!isSuccess()) consumer.accept(failure);
        return this;
    }
}
