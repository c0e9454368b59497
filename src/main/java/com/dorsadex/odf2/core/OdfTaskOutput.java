package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.task.result.MultipleResults;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Task output which represents multiple rows of data and associated list of columns.
 */
public final class OdfTaskOutput {

    /**
     * Empty {@link Optional} specifies skipping of data output.
     * Filled {@link Optional} holds the {@link MultipleResults} to output.
     */
    private final Optional<MultipleResults> odfTaskResult;

    /**
     * Skips data output.
     * @return empty {@link OdfTaskOutput}
     */
    public static OdfTaskOutput empty() {
        return new OdfTaskOutput();
    }

    /**
     * Creates {@link OdfTaskOutput} from {@link MultipleResults}.
     * @param taskResult result to output
     * @return {@link OdfTaskOutput} with result
     */
    public static OdfTaskOutput of(MultipleResults taskResult) {
        return new OdfTaskOutput(taskResult);
    }

    private OdfTaskOutput(MultipleResults multipleRows) {
        // Optional.of rejects null, so of(null) fails here instead of yielding an empty output;
        // use empty() to skip output.
        this.odfTaskResult = Optional.of(multipleRows);
    }

    private OdfTaskOutput() {
        this.odfTaskResult = Optional.empty();
    }

    public boolean isPresent() {
        return odfTaskResult.isPresent();
    }

    /**
     * With no result this returns an empty list rather than null, so callers can iterate without
     * checking isPresent.
     */
    public Collection<String> getColumns() {
        return odfTaskResult
                .map(MultipleResults::getColumns)
                .orElseGet(Collections::emptyList);
    }

    /**
     * Same as getColumns: with no result this returns an empty list, never null.
     */
    public List<Map<String, String>> getRows() {
        return odfTaskResult
                .map(MultipleResults::getRows)
                .orElseGet(Collections::emptyList);
    }
}
