package com.dorsadex.odf2.core.webharvest.service.ocr;

public enum OcrType {STANDARD, TOD}
