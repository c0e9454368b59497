/*
 * Holds an ordered list of one to three OCR export types, built from typed constructors or by
 * parsing a comma-separated string of export parameters. forEach hands each type to a caller with
 * its 1-based position, and toString rebuilds the comma-separated parameter string.
 */
package com.dorsadex.odf2.service.ocr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class OcrExportFormat {

    /**
     * Splits on commas and keeps at most the first three tokens, so
     * "pdf,txt,html,xmlForCorrectedImage" yields PDF_SEARCHABLE, TXT, HTML; a token matching no
     * parameter, including one with surrounding spaces, throws IllegalArgumentException.
     */
    public static OcrExportFormat parse(final String formatString) {
        return new OcrExportFormat(Arrays.stream(formatString.split(","))
                .limit(3)
                .map(OcrExportType::parse)
                .collect(Collectors.toList()));
    }

    private final List<OcrExportType> types = new ArrayList<>(3);

    public OcrExportFormat(final OcrExportType exportType) {
        types.add(Objects.requireNonNull(exportType));
    }

    public OcrExportFormat(final OcrExportType exportType1, final OcrExportType exportType2) {
        types.add(Objects.requireNonNull(exportType1));
        types.add(Objects.requireNonNull(exportType2));
    }

    public OcrExportFormat(final OcrExportType exportType1, final OcrExportType exportType2, final OcrExportType exportType3) {
        types.add(Objects.requireNonNull(exportType1));
        types.add(Objects.requireNonNull(exportType2));
        types.add(Objects.requireNonNull(exportType3));
    }

    /**
     * Input "," splits to no tokens, reaches here empty and throws IllegalArgumentException.
     */
    private OcrExportFormat(final Collection<OcrExportType> types) {
        this.types.addAll(types);
        if (types.isEmpty()) {
            throw new IllegalArgumentException("OcrExportFormat must have at least one value");
        }
    }

    /**
     * Positions start at 1, so a two-type format calls the consumer with (1, first) then (2,
     * second).
     */
    public void forEach(final BiConsumer<Integer, OcrExportType> consumer) {
        for (int i = 0; i < types.size(); i++) {
            consumer.accept(i + 1, types.get(i));
        }
    }

    @Override
    public String toString() {
        // Joins the same tokens that parse accepts, so parsing this output gives back the same
        // types in the same order.
        return types.stream()
                .map(OcrExportType::asCorrespondingParameter)
                .collect(Collectors.joining(","));
    }
}
