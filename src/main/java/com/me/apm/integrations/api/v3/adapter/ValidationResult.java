/*
 * Holds an immutable list of error messages; a result is valid exactly when that list is empty.
 */
package com.me.apm.integrations.api.v3.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The outcome of an adapter's validation: valid, or the list of error messages. */
public final class ValidationResult {

    private final List<String> errors;

    private ValidationResult(List<String> errors) {
        this.errors = Collections.unmodifiableList(errors);
    }

    public static ValidationResult success() {
        return new ValidationResult(new ArrayList<>());
    }

    public static ValidationResult failure(List<String> errors) {
        // Copies the given list, so later changes to it do not reach the result; an empty list
        // gives a result that isValid reports as valid.
        return new ValidationResult(new ArrayList<>(errors));
    }

    public static ValidationResult failureWithMessage(String message) {
        List<String> errors = new ArrayList<>();
        errors.add(message);
        return new ValidationResult(errors);
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
