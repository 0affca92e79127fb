package mc.mental.settlement;

import java.util.Optional;

/**
 * Résultat d'une opération du registre : un succès portant une valeur, ou un échec portant
 * une {@link SettlementError}. Les refus ordinaires (nom pris, territoire en conflit, rayon
 * hors limites) passent par ce chemin plutôt que par des exceptions.
 */
public sealed interface SettlementResult<T> permits SettlementResult.Success, SettlementResult.Failure {

    record Success<T>(T value) implements SettlementResult<T> {
    }

    /**
     * Failure does not use T itself. The parameter lets a failure be returned wherever a
     * SettlementResult<T> is expected.
     */
    record Failure<T>(SettlementError error) implements SettlementResult<T> {
    }

    static <T> SettlementResult<T> success(T value) {
        return new Success<>(value);
    }

    static <T> SettlementResult<T> failure(SettlementError.Kind kind, Object... args) {
        return new Failure<>(SettlementError.of(kind, args));
    }

    static <T> SettlementResult<T> failure(SettlementError error) {
        return new Failure<>(error);
    }

    /**
     * The interface is sealed to these two records, so anything that is not a Success is a
     * Failure.
     */
    default boolean isSuccess() {
        return this instanceof Success<T>;
    }

    default Optional<T> successValue() {
        return this instanceof Success<T>(T v) ? Optional.of(v) : Optional.empty();
    }

    default Optional<SettlementError> failureError() {
        return this instanceof Failure<T>(SettlementError e) ? Optional.of(e) : Optional.empty();
    }
}
