/*
 * Lists the two OCR kinds, STANDARD and TOD, passed when fetching results.
 */
package com.dorsadex.odf2.service.ocr;

public enum OcrType {STANDARD, TOD}
