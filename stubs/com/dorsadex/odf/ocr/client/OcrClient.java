// Stand-in for the maker's OCR client and the OCR API behind it. No OCR engine can be had here, so
// it reads the submitted document as UTF-8 text (anything else fails the task) and computes the
// exports asked for from that text: txt, html, and the two XML exports with one charParams box
// (10 x 20 px) per character, pages split at form feeds; page images are PNGs of those boxes.
package com.dorsadex.odf.ocr.client;

import com.dorsadex.odf.ocr.domain.OcrStatus;
import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf.ocr.domain.OcrTaskResponse;
import com.dorsadex.util.jwt.JwtService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class OcrClient {
    private static final int CHAR_WIDTH = 10;
    private static final int CHAR_HEIGHT = 20;
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

    private final String endpoint;
    private final JwtService jwtService;
    private final Duration tokenReusePeriod;
    private Instant tokenTime = Instant.MIN;

    OcrClient(String endpoint, JwtService jwtService, Duration tokenReusePeriod) {
        this.endpoint = endpoint;
        this.jwtService = jwtService;
        this.tokenReusePeriod = tokenReusePeriod;
    }

    private static final class Task {
        final byte[] payload;
        final Map<String, String> params;
        OcrStatus status = OcrStatus.SUBMITTED;
        String text;

        Task(byte[] payload, Map<String, String> params) {
            this.payload = payload;
            this.params = params;
        }
    }

    public OcrTaskResponse processImage(byte[] payload, Map<String, String> params) {
        authenticate();
        String id = UUID.randomUUID().toString();
        TASKS.put(endpoint + id, new Task(payload, Map.copyOf(params)));
        return new OcrTaskResponse(new OcrTask(id, OcrStatus.SUBMITTED));
    }

    public OcrTaskResponse getTaskStatus(String taskId) {
        authenticate();
        Task task = TASKS.get(endpoint + taskId);
        if (task == null) {
            return new OcrTaskResponse(null);
        }
        synchronized (task) {
            if (task.status == OcrStatus.SUBMITTED) {
                try {
                    task.text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(task.payload)).toString();
                    task.status = OcrStatus.COMPLETED;
                } catch (CharacterCodingException e) {
                    task.status = OcrStatus.PROCESSING_FAILED;
                }
            }
            return new OcrTaskResponse(new OcrTask(taskId, task.status));
        }
    }

    /** The export at the 1-based position of the task's exportFormat list. */
    public byte[] download(String taskId, int resultIndex) {
        Task task = completed(taskId);
        String format = task.params.getOrDefault("exportFormat", "txt").split(",")[resultIndex - 1];
        String export = switch (format) {
            case "txt" -> task.text;
            case "html" -> "<html><body><pre>" + escape(task.text) + "</pre></body></html>";
            case "xmlWithoutRecognitionVariants", "xmlForCorrectedImage" -> toXml(task.text);
            default -> throw new IllegalArgumentException("Export format '" + format + "' is not supported");
        };
        return export.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] downloadPreprocessed(String taskId, int pageNumber) {
        String[] lines = completed(taskId).text.split("\f", -1)[pageNumber - 1].split("\n", -1);
        BufferedImage image = new BufferedImage(width(lines), lines.length * CHAR_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        for (int row = 0; row < lines.length; row++) {
            for (int column = 0; column < lines[row].length(); column++) {
                if (!Character.isWhitespace(lines[row].charAt(column))) {
                    graphics.fillRect(column * CHAR_WIDTH + 1, row * CHAR_HEIGHT + 2, CHAR_WIDTH - 2, CHAR_HEIGHT - 4);
                }
            }
        }
        graphics.dispose();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Task completed(String taskId) {
        OcrTaskResponse response = getTaskStatus(taskId);
        if (response.getTask() == null || response.getTask().getStatus() != OcrStatus.COMPLETED) {
            throw new IllegalStateException("OCR task '" + taskId + "' has no results");
        }
        return TASKS.get(endpoint + taskId);
    }

    private static int width(String[] lines) {
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        return longest * CHAR_WIDTH;
    }

    private static String toXml(String text) {
        StringBuilder xml = new StringBuilder("<document>");
        for (String page : text.split("\f", -1)) {
            String[] lines = page.split("\n", -1);
            xml.append(String.format("<page width=\"%d\" height=\"%d\">", width(lines), lines.length * CHAR_HEIGHT));
            for (int row = 0; row < lines.length; row++) {
                xml.append("<line>");
                for (int column = 0; column < lines[row].length(); column++) {
                    char c = lines[row].charAt(column);
                    if (Character.isWhitespace(c)) {
                        continue;
                    }
                    boolean wordStart = column == 0 || Character.isWhitespace(lines[row].charAt(column - 1));
                    xml.append(String.format("<charParams l=\"%d\" t=\"%d\" r=\"%d\" b=\"%d\"%s>%s</charParams>",
                            column * CHAR_WIDTH, row * CHAR_HEIGHT, (column + 1) * CHAR_WIDTH, (row + 1) * CHAR_HEIGHT,
                            wordStart ? " wordStart=\"1\"" : "", escape(String.valueOf(c))));
                }
                xml.append("</line>");
            }
            xml.append("</page>");
        }
        return xml.append("</document>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void authenticate() {
        if (Instant.now().isAfter(tokenTime.plus(tokenReusePeriod))) {
            if (jwtService.createToken() == null) {
                throw new IllegalStateException("OCR API refused the request: no token");
            }
            tokenTime = Instant.now();
        }
    }
}
