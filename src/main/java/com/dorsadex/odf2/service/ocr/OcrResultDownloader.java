/*
 * Fetches finished OCR results and republishes them to S3. downloadOcrResults checks the task
 * status through the validator, downloads each export the format lists into a map keyed by export
 * type, and storeResultData uploads the XML. For TOD OCR it also builds page JSON from
 * XML_FOR_CORRECT_IMAGE, uploads a preprocessed image and a chars file per page, then uploads a
 * page index. The returned OcrResult carries the direct URLs and, for TOD, the page count.
 */
package com.dorsadex.odf2.service.ocr;

import com.dorsadex.odf.ocr.client.OcrClient;
import com.dorsadex.odf.ocr.domain.OcrStatus;
import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf.ocr.domain.OcrTaskResponse;
import com.dorsadex.odf2.service.s3.S3Bucket;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class OcrResultDownloader {

    private final OcrClient ocrClient;
    private final S3Bucket s3Bucket;
    private final OcrResponseValidator validator;

    public OcrResultDownloader(OcrClient ocrClient, S3Bucket s3Bucket, OcrResponseValidator ocrResponseValidator) {
        this.ocrClient = ocrClient;
        this.s3Bucket = s3Bucket;
        this.validator = ocrResponseValidator;
    }

    /**
     * Downloads OCR result data, uploads it to S3 bucket and returns result object containing links to the uploaded
     * files
     *
     * @param taskId       OCR task id to download
     * @param ocrType      type of ocr to download
     * @param exportFormat formats of results to download and upload to bucket
     * @return result object containing links to the uploaded files
     */
    public OcrResult downloadOcrResults(String taskId, OcrType ocrType, OcrExportFormat exportFormat) {
        OcrTaskResponse ocrTaskResponse = ocrClient.getTaskStatus(taskId);
        OcrTask ocrTask = validator.getTask(ocrTaskResponse);
        // Any status other than COMPLETED fails here, before anything is downloaded or uploaded.
        if (ocrTask.getStatus() != OcrStatus.COMPLETED) {
            throw new IllegalStateException("getOcrResult() can be executed only for completed OCR task");
        }
        Map<OcrExportType, byte[]> resultData = new EnumMap<>(OcrExportType.class);
        // Each pair from the export format passes its first value to the client download and uses
        // the second as the map key, so two pairs with the same export type keep only one
        // download.
        exportFormat.forEach((i, e) -> resultData.put(e, ocrClient.download(ocrTask.getId(), i)));
        return storeResultData(taskId, ocrType, resultData);
    }

    private OcrResult storeResultData(String requestId, OcrType ocrType, Map<OcrExportType, byte[]> resultData) {
        OcrResult result = new OcrResult();
        // Without an XML export the result has no links and no page count, even for TOD.
        if (resultData.containsKey(OcrExportType.XML)) {
            byte[] xmlWithoutRecognitionBytes = resultData.get(OcrExportType.XML);
            // This key is relative to the request id, whereas the page keys below begin with the
            // bucket name.
            String xmlWithoutRecognitionS3Key = String.format("%s/%s", requestId, "xmlWithoutRecognitionVariants.xml");
            String xmlWithoutRecognitionUrl = s3Bucket.put(xmlWithoutRecognitionBytes, xmlWithoutRecognitionS3Key).getSanitizedDirectUrl();
            result.setDocumentXmlLink(xmlWithoutRecognitionUrl);

            if (ocrType == OcrType.TOD) {
                // TOD relies on the XML_FOR_CORRECT_IMAGE export being in the map as well; a null
                // entry would fail when storePages decodes the bytes.
                JSONArray pagesJson = storePages(requestId, resultData.get(OcrExportType.XML_FOR_CORRECT_IMAGE));
                byte[] pagesJsonBytes = pagesJson.toString().getBytes(StandardCharsets.UTF_8);
                String pagesKey = String.format("%s/images/preprocessed/links/%s.json", s3Bucket.getBucketName(), requestId);
                String pagesUrl = s3Bucket.put(pagesJsonBytes, pagesKey).getSanitizedDirectUrl();
                result.setOcrMetaInfo(new OcrMetaInfo(pagesUrl, xmlWithoutRecognitionUrl));
                // The page count is the number of index entries, one per page element in the XML.
                result.setPages(pagesJson.length());
            }
        }
        return result;
    }

    /**
     * Page i gets the one-based number i + 1, so for task abc the first page is stored as
     * <bucket>/images/preprocessed/abc_1.png and abc_1.json. The chars file holds only that page's
     * charsArray, while the returned index entry records both URLs, the char count and the page
     * size.
     */
    protected JSONArray storePages(String ocrTaskId, byte[] xmlBytes) {
        String pageImagesPath = String.format("%s/images/preprocessed", s3Bucket.getBucketName());
        String xml = new String(xmlBytes, StandardCharsets.UTF_8);
        JSONArray documentPagesJsonArray = OcrJsonBuilder.processXml(xml);
        // The page array is serialized once, and the static getters re-parse this string for every
        // lookup, so each page is parsed three more times.
        String documentPagesJson = documentPagesJsonArray.toString();
        JSONArray result = new JSONArray();
        for (int i = 0; i < documentPagesJsonArray.length(); i++) {
            int pageNumber = i + 1;
            String pageContent = getCharsArray(documentPagesJson, i);
            int pageContentSize = new JSONArray(pageContent).length();
            // Preprocessed images are fetched by the same one-based page number that appears in
            // the keys.
            byte[] pageImageBytes = ocrClient.downloadPreprocessed(ocrTaskId, pageNumber);
            String pageImageKey = String.format("%s/%s_%d.png", pageImagesPath, ocrTaskId, pageNumber);
            String pageImageUrl = s3Bucket.put(pageImageBytes, pageImageKey).getSanitizedDirectUrl();
            byte[] pageContentBytes = pageContent.getBytes(StandardCharsets.UTF_8);
            String pageContentKey = String.format("%s/%s_%d.json", pageImagesPath, ocrTaskId, pageNumber);
            String pageContentUrl = s3Bucket.put(pageContentBytes, pageContentKey).getSanitizedDirectUrl();

            JSONObject pageObject = new JSONObject();
            pageObject.put("imgUrl", pageImageUrl);
            pageObject.put("charsUrl", pageContentUrl);
            pageObject.put("charsCount", pageContentSize);
            pageObject.put("height", getHeight(documentPagesJson, i));
            pageObject.put("width", getWidth(documentPagesJson, i));

            result.put(pageObject);
        }
        return result;
    }

    /**
     * After XML conversion a size may be held as a number or as text, so it goes through toString
     * before Integer.valueOf; text that is not an integer throws NumberFormatException.
     */
    static Integer getHeight(String json, int index) {
        JSONArray jsonArray = new JSONArray(json);
        JSONObject jsonObject = (JSONObject) jsonArray.get(index);
        return Integer.valueOf(jsonObject.get("height").toString());
    }

    static Integer getWidth(String json, int index) {
        JSONArray jsonArray = new JSONArray(json);
        JSONObject jsonObject = (JSONObject) jsonArray.get(index);
        return Integer.valueOf(jsonObject.get("width").toString());
    }

    static String getCharsArray(String json, int index) {
        JSONArray jsonArray = new JSONArray(json);
        JSONObject jsonObject = (JSONObject) jsonArray.get(index);
        return jsonObject.get("charsArray").toString();
    }

}
