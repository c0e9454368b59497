/*
 * Holds the option set for one OCR request and turns it into the string map sent to the OCR
 * client; the caching service also hashes that map into its cache key. The OCR type is fixed at
 * construction, and every other option is mutable through setters. asMap forces some options for
 * TOD and converts booleans, the priority and the timeout to strings. It then drops every entry
 * whose value is null or blank, so unset string options never reach the client.
 */
package com.dorsadex.odf2.service.ocr;

import com.google.common.collect.Maps;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OcrConfiguration {

    /**
     * Default used by the constructor: HTML, XML_FOR_CORRECT_IMAGE and XML. The setExportFormat
     * overloads replace the field with a new format and do not modify this shared one.
     */
    public static final OcrExportFormat DEFAULT_EXPORT_FORMAT = new OcrExportFormat(OcrExportType.HTML,
        OcrExportType.XML_FOR_CORRECT_IMAGE, OcrExportType.XML);

    /**
     * Fixed per instance. When it is TOD, asMap overrides the profile, storePreprocessedDoc and
     * recognition-variant options whatever their setters hold.
     */
    private final OcrType ocrType;

    // export settings
    private OcrExportFormat exportFormat;
    /**
     * Sent as true for TOD whatever this holds.
     */
    private boolean xmlWriteRecognitionVariants;

    // preprocess settings
    private String profile;
    private boolean storePreprocessedDoc;
    private boolean correctSkew;
    private boolean lowResolutionMode;

    // ocr settings
    private boolean correctOrientation;
    /**
     * Defaults to "", which asMap filters out, so no customRegions option is sent until a
     * non-blank value is set.
     */
    private String customRegions;
    private String language;
    private String engine;
    private boolean skipPreprocessing;
    private boolean useOnlyCustomRegions;
    private boolean useWordsFromDictionaryOnly;
    private String dictionary;
    private String alphabetExtension;
    private String pattern;
    /**
     * Defaults to a comma-separated list of five region types, sent as one string.
     */
    private String allowedRegionTypes;
    private String customAlphabet;
    private boolean skipTextLayerExtraction;
    private String originalText;
    private String removeNoiseModels;
    private String removeGarbageSize;
    private boolean useDefaultPattern;
    private boolean discardColorImage;
    private boolean enhanceLocalContrast;

    // other options
    private int priority;
    private String changeDpi;
    private boolean invertImage;
    private String removeColorObjects;
    private String removeColorObjectsType;

    // custom options
    private Duration timeout;

    /**
     * Apart from the values set here, booleans start false, priority at 0 and the other strings at
     * null. asMap drops those null strings but always sends the booleans and the priority.
     */
    public OcrConfiguration(OcrType ocrType) {
        this.ocrType = ocrType;

        this.exportFormat = DEFAULT_EXPORT_FORMAT;
        setCorrectSkew(true);
        setCorrectOrientation(true);
        setCustomRegions("");
        setAllowedRegionTypes("BT_Table,BT_Text,BT_Separator,BT_SeparatorGroup,BT_AutoAnalysis");
        setTimeout(Duration.ofSeconds(60));
    }

    /**
     * Builds a fresh map on each call. Keys are the option names the OCR client receives, and some
     * differ from field names, such as xml:writeRecognitionVariants and changeDPI.
     */
    public Map<String, String> asMap() {
        Map<String, String> map = new HashMap<>();

        map.put("exportFormat", exportFormat.toString());
        // TOD forces true; otherwise the flag is sent as set, which is "false" by default.
        map.put("xml:writeRecognitionVariants",
            String.valueOf(ocrType.equals(OcrType.TOD) || xmlWriteRecognitionVariants));
        // For TOD the profile is always documentConversion; for other types a null profile is
        // dropped by the final filter.
        map.put("profile", ocrType.equals(OcrType.TOD) ? "documentConversion" : profile);
        // As with the recognition-variant flag, TOD forces true.
        map.put("storePreprocessedDoc", String.valueOf(ocrType.equals(OcrType.TOD) || storePreprocessedDoc));
        map.put("correctSkew", String.valueOf(correctSkew));
        map.put("lowResolutionMode", String.valueOf(lowResolutionMode));
        // HashMap accepts null values here; the final filter removes them.
        map.put("language", language);
        map.put("engine", engine);
        map.put("correctOrientation", String.valueOf(correctOrientation));
        map.put("customRegions", customRegions);
        map.put("skipPreprocessing", String.valueOf(skipPreprocessing));
        map.put("useOnlyCustomRegions", String.valueOf(useOnlyCustomRegions));
        map.put("useWordsFromDictionaryOnly", String.valueOf(useWordsFromDictionaryOnly));
        map.put("dictionary", dictionary);
        map.put("alphabetExtension", alphabetExtension);
        map.put("pattern", pattern);
        map.put("allowedRegionTypes", allowedRegionTypes);
        map.put("customAlphabet", customAlphabet);
        map.put("skipTextLayerExtraction", String.valueOf(skipTextLayerExtraction));
        map.put("originalText", originalText);
        map.put("removeNoiseModels", removeNoiseModels);
        map.put("removeGarbageSize", removeGarbageSize);
        map.put("useDefaultPattern", String.valueOf(useDefaultPattern));
        map.put("discardColorImage", String.valueOf(discardColorImage));
        map.put("enhanceLocalContrast", String.valueOf(enhanceLocalContrast));
        // Priority is always sent, because String.valueOf of an int is never blank; the default is
        // "0".
        map.put("priority", String.valueOf(priority));
        // Sent in whole seconds because getSeconds drops any fraction, so 1500 milliseconds become
        // "1". A null timeout makes this line throw NullPointerException.
        map.put("timeout", String.valueOf(timeout.getSeconds()));
        map.put("changeDPI", changeDpi);
        map.put("invertImage", String.valueOf(invertImage));
        map.put("removeColorObjects", removeColorObjects);
        map.put("removeColorObjectsType", removeColorObjectsType);

        // Guava returns a live filtered view over the HashMap, not a copy. The view omits null,
        // empty and whitespace-only values, and putting a blank value through it throws
        // IllegalArgumentException. Boolean entries are "true" or "false" and always survive.
        return Maps.filterEntries(map, entry -> StringUtils.isNotBlank(entry.getValue()));
    }

    public OcrExportFormat getExportFormat() {
        return exportFormat;
    }

    /**
     * Replaces the export format with one holding a single type.
     */
    public void setExportFormat(OcrExportType exportType) {
        this.exportFormat = new OcrExportFormat(exportType);
    }

    /**
     * Two-type variant: a main export type plus an image type.
     */
    public void setExportFormat(OcrExportType exportType, OcrExportType exportTypeImage) {
        this.exportFormat = new OcrExportFormat(exportType, exportTypeImage);
    }

    /**
     * Three-type variant, with the same shape as the default.
     */
    public void setExportFormat(OcrExportType exportType, OcrExportType exportTypeImage, OcrExportType exportTypePlain) {
        this.exportFormat = new OcrExportFormat(exportType, exportTypeImage, exportTypePlain);
    }

    public boolean isCorrectSkew() {
        return correctSkew;
    }

    public boolean isXmlWriteRecognitionVariants() {
        return xmlWriteRecognitionVariants;
    }

    public boolean isLowResolutionMode() {
        return lowResolutionMode;
    }

    /**
     * Returns the stored value, not the documentConversion profile that asMap sends for TOD.
     */
    public String getProfile() {
        return profile;
    }

    public String getLanguage() {
        return language;
    }

    public String getEngine() {
        return engine;
    }

    public boolean isCorrectOrientation() {
        return correctOrientation;
    }

    public String getCustomRegions() {
        return customRegions;
    }

    public boolean isSkipPreprocessing() {
        return skipPreprocessing;
    }

    public boolean isUseOnlyCustomRegions() {
        return useOnlyCustomRegions;
    }

    public boolean isUseWordsFromDictionaryOnly() {
        return useWordsFromDictionaryOnly;
    }

    public String getDictionary() {
        return dictionary;
    }

    public String getAlphabetExtension() {
        return alphabetExtension;
    }

    public String getPattern() {
        return pattern;
    }

    public String getAllowedRegionTypes() {
        return allowedRegionTypes;
    }

    public String getCustomAlphabet() {
        return customAlphabet;
    }

    public boolean isSkipTextLayerExtraction() {
        return skipTextLayerExtraction;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getRemoveNoiseModels() {
        return removeNoiseModels;
    }

    public String getRemoveGarbageSize() {
        return removeGarbageSize;
    }

    public boolean isUseDefaultPattern() {
        return useDefaultPattern;
    }

    public boolean isDiscardColorImage() {
        return discardColorImage;
    }

    public boolean isEnhanceLocalContrast() {
        return enhanceLocalContrast;
    }

    public int getPriority() {
        return priority;
    }

    public String getChangeDpi() {
        return changeDpi;
    }

    public boolean isInvertImage() {
        return invertImage;
    }

    public String getRemoveColorObjects() {
        return removeColorObjects;
    }

    public String getRemoveColorObjectsType() {
        return removeColorObjectsType;
    }

    /**
     * Reports the stored flag; for TOD it may read false even though asMap sends true.
     */
    public boolean isStorePreprocessedDoc() {
        return storePreprocessedDoc;
    }

    public OcrType getOcrType() {
        return ocrType;
    }

    public Duration getTimeout() {
        return timeout;
    }

    public void setCorrectSkew(boolean correctSkew) {
        this.correctSkew = correctSkew;
    }

    public void setXmlWriteRecognitionVariants(boolean xmlWriteRecognitionVariants) {
        this.xmlWriteRecognitionVariants = xmlWriteRecognitionVariants;
    }

    public void setLowResolutionMode(boolean lowResolutionMode) {
        this.lowResolutionMode = lowResolutionMode;
    }

    /**
     * Has no effect on the sent options when the type is TOD.
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setCorrectOrientation(boolean correctOrientation) {
        this.correctOrientation = correctOrientation;
    }

    public void setCustomRegions(String customRegions) {
        this.customRegions = customRegions;
    }

    public void setSkipPreprocessing(boolean skipPreprocessing) {
        this.skipPreprocessing = skipPreprocessing;
    }

    public void setUseOnlyCustomRegions(boolean useOnlyCustomRegions) {
        this.useOnlyCustomRegions = useOnlyCustomRegions;
    }

    public void setUseWordsFromDictionaryOnly(boolean useWordsFromDictionaryOnly) {
        this.useWordsFromDictionaryOnly = useWordsFromDictionaryOnly;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    public void setAlphabetExtension(String alphabetExtension) {
        this.alphabetExtension = alphabetExtension;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setAllowedRegionTypes(String allowedRegionTypes) {
        this.allowedRegionTypes = allowedRegionTypes;
    }

    public void setCustomAlphabet(String customAlphabet) {
        this.customAlphabet = customAlphabet;
    }

    public void setSkipTextLayerExtraction(boolean skipTextLayerExtraction) {
        this.skipTextLayerExtraction = skipTextLayerExtraction;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setRemoveNoiseModels(String removeNoiseModels) {
        this.removeNoiseModels = removeNoiseModels;
    }

    public void setRemoveGarbageSize(String removeGarbageSize) {
        this.removeGarbageSize = removeGarbageSize;
    }

    public void setUseDefaultPattern(boolean useDefaultPattern) {
        this.useDefaultPattern = useDefaultPattern;
    }

    public void setDiscardColorImage(boolean discardColorImage) {
        this.discardColorImage = discardColorImage;
    }

    public void setEnhanceLocalContrast(boolean enhanceLocalContrast) {
        this.enhanceLocalContrast = enhanceLocalContrast;
    }

    /**
     * Any int is accepted, negatives included, and sent as its decimal string.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setChangeDpi(String changeDpi) {
        this.changeDpi = changeDpi;
    }

    public void setInvertImage(boolean invertImage) {
        this.invertImage = invertImage;
    }

    public void setRemoveColorObjects(String removeColorObjects) {
        this.removeColorObjects = removeColorObjects;
    }

    public void setRemoveColorObjectsType(String removeColorObjectsType) {
        this.removeColorObjectsType = removeColorObjectsType;
    }

    public void setStorePreprocessedDoc(boolean storePreprocessedDoc) {
        this.storePreprocessedDoc = storePreprocessedDoc;
    }

    /**
     * Null is accepted here, but asMap dereferences the timeout and would then throw.
     */
    public void setTimeout(Duration timeout) {
        this.timeout = timeout;
    }
}
