/*
 * Maps each supported OCR export type to the parameter string used in format lists, and resolves
 * such a string back to its type.
 */
package com.dorsadex.odf2.service.ocr;

import java.util.Arrays;
import java.util.Objects;

public enum OcrExportType {
    HTML("html"),
    PDF_SEARCHABLE("pdf"),
    XML("xmlWithoutRecognitionVariants"),
    XML_FOR_CORRECT_IMAGE("xmlForCorrectedImage"),
    TXT("txt");

    private final String correspondingParameter;

    OcrExportType(String correspondingParameter) {
        this.correspondingParameter = correspondingParameter;
    }

    public String asCorrespondingParameter() {
        return correspondingParameter;
    }

    /**
     * Matching is exact and case-sensitive, so a null or unknown value such as "PDF" throws
     * IllegalArgumentException naming the value.
     */
    public static OcrExportType parse(final String value) {
        return Arrays.stream(values())
                .filter(type -> Objects.equals(value, type.asCorrespondingParameter()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format("There is no enum element for value '%s'", value)));
    }

}
