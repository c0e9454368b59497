package com.dorsadex.odf2.core.webharvest.service.ocr;

import com.dorsadex.odf.ocr.client.OcrClient;
import com.dorsadex.odf.ocr.domain.OcrStatus;
import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf.ocr.domain.OcrTaskResponse;
import com.dorsadex.odf2.core.webharvest.service.s3.S3Bucket;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrResultDownloader {

    private final OcrClient ocrClient;
    private final S3Bucket s3Bucket;
    private final OcrResponseValidator validator;

    public OcrResultDownloader(final OcrClient ocrClient,
                               final S3Bucket s3Bucket,
                               final OcrResponseValidator ocrResponseValidator) {
        this.ocrClient = ocrClient;
        this.s3Bucket = s3Bucket;
        this.validator = ocrResponseValidator;
    }

    public OcrResult downloadOcrResults(final String taskId, final OcrType ocrType, final OcrExportFormat exportFormat) {
        OcrTaskResponse ocrTaskResponse = ocrClient.getTaskStatus(taskId);
        OcrTask ocrTask = validator.getTask(ocrTaskResponse);

        if (ocrTask.getStatus() != OcrStatus.COMPLETED) {
            throw new IllegalStateException("getOcrResult() can be executed only for completed OCR task");
        }
        Map<OcrExportType, byte[]> resultData = new EnumMap<>(OcrExportType.class);
        exportFormat.forEach((i, exportType) -> {
            resultData.put(exportType, ocrClient.download(ocrTask.getId(), i));
        });

        return storeResultData(taskId, ocrType, resultData);
    }

    private OcrResult storeResultData(String taskId, OcrType ocrType, Map<OcrExportType, byte[]> resultData) {
        OcrResult result = new OcrResult();
        if (resultData.containsKey(OcrExportType.XML)) {
            final byte[] xmlWithoutRecognitionBytes = resultData.get(OcrExportType.XML);
            final String xmlWithoutRecognitionS3Key = String.format("%s/%s", taskId, "xmlWithoutRecognitionVariants.xml");
            final String xmlWithoutRecognitionUrl = s3Bucket.put(xmlWithoutRecognitionBytes, xmlWithoutRecognitionS3Key)
                    .getSanitizedDirectUrl();
            result.setDocumentXmlLink(xmlWithoutRecognitionUrl);

            if (ocrType == OcrType.TOD) {
                final JSONArray pagesJson = storePages(taskId, resultData.get(OcrExportType.XML_FOR_CORRECT_IMAGE));
                final byte[] pagesJsonBytes = pagesJson.toString().getBytes(StandardCharsets.UTF_8);
                final String pagesKey = String.format("%s/images/preprocessed/links/%s.json", s3Bucket.getBucketName(), taskId);
                final String pagesUrl = s3Bucket.put(pagesJsonBytes, pagesKey)
                        .getSanitizedDirectUrl();

                result.setOcrMetaInfo(new OcrMetaInfo(pagesUrl, xmlWithoutRecognitionUrl));
                result.setPages(pagesJson.length());
            }
        }
        return result;
    }

    protected JSONArray storePages(final String ocrTaskId, final byte[] xmlBytes) {
        final String pageImagesPath = String.format("%s/images/preprocessed", s3Bucket.getBucketName());
        JSONArray result = new JSONArray();

        final String xml = new String(xmlBytes, StandardCharsets.UTF_8);
        JSONArray documentPagesJsonArray = OcrJsonBuilder.processXml(xml);

        String documentPagesJson = documentPagesJsonArray.toString();

        for (int i = 0; i < documentPagesJsonArray.length(); i++) {
            final int pageNumber = i + 1;

            final String pageContent = getCharsArray(documentPagesJson, i);
            final int pageContentSize = new JSONArray(pageContent).length();

            final byte[] pageImageBytes = ocrClient.downloadPreprocessed(ocrTaskId, pageNumber);
            final String pageImageKey = String.format("%s/%s_%d.png", pageImagesPath, ocrTaskId, pageNumber);
            final String pageImageUrl = s3Bucket.put(pageImageBytes, pageImageKey)
                    .getSanitizedDirectUrl();

            final byte[] pageContentBytes = pageContent.getBytes(StandardCharsets.UTF_8);
            final String pageContentKey = String.format("%s/%s_%d.json", pageImagesPath, ocrTaskId, pageNumber);
            final String pageContentUrl = s3Bucket.put(pageContentBytes, pageContentKey)
                    .getSanitizedDirectUrl();

            final JSONObject pageObject = new JSONObject();
            pageObject.put("imgUrl", pageImageUrl);
            pageObject.put("charsUrl", pageContentUrl);
            pageObject.put("charsCount", pageContentSize);
            pageObject.put("height", getHeight(documentPagesJson, i));
            pageObject.put("width", getWidth(documentPagesJson, i));

            result.put(pageObject);
        }

        return result;
    }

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
