/** Stand-in for DataFixerUpper's RecordBuilder: collects encoded fields (and errors) of one map value. */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<T, T> entries = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(String key, T value) {
        entries.put(ops.createString(key), value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.ifSuccess(v -> add(key, v));
        return withErrorsFrom(value);
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.ifError(e -> errors.add(e.message()));
        return this;
    }

    public DataResult<T> build(T prefix) {
        // On any error only the joined messages come back, whereas DataFixerUpper's builder keeps
        // the partly built map alongside the error.
        if (!errors.isEmpty()) {
            List<String> copy = List.copyOf(errors);
            return DataResult.error(() -> String.join("; ", copy));
        }
        return ops.mergeToMap(prefix, entries);
    }
}
