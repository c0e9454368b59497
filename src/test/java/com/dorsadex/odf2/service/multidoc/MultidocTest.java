/*
 * Sends multidoc task data from one task and reads it back in another. SendTask builds one
 * document with meta info, a plain extracted field, a nested list field and a global answer, adds
 * a manual task title, and writes all of it into its SingleResult. ReceiveTask reads the data back
 * with getProcessedData and flattens the values into one output row. The test starts a
 * transaction, runs SendTask on it, and then passes SendTask's output row to ReceiveTask as input.
 */
package com.dorsadex.odf2.service.multidoc;

import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskData;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskDocument;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskMeta;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskMetaInfo;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskSingleField;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;

import static com.dorsadex.odf2.transaction.TransactionFixtures.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MultidocTest {

    @Requires(MultidocSupportModule.class)
    public static class SendTask implements AdHocTask {
        private final MultidocTaskDataService service;

        @Inject
        public SendTask(MultidocTaskDataService service) {
            this.service = service;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // putToTaskOutput writes the prepared data into this result, which the test reads back
            // as the first row.
            SingleResult result = new SingleResult(input);
            // "lines" holds a list of maps of single fields; ReceiveTask reaches "pen" through
            // getChildren().get(0).get("item").
            service.prepareMultidocTaskData()
                    .withDocument(MultidocTaskDocument.builder().withDocumentId("d1").withDocumentName("invoice.pdf")
                            .withDocumentType("invoice")
                            .withManualTaskMetaInfo(MultidocTaskMetaInfo.newBuilder().withPages("2").withOcrXmlUrl("doc.xml").build())
                            .withExtractedField("total", "12.50")
                            .withExtractedField("lines", List.of(Map.of("item", new MultidocTaskSingleField("pen"))))
                            .build())
                    .withMeta(MultidocTaskMeta.builder().withGlobalAnswer("vendor", "ACME").build())
                    .withManualTaskTitle("Check invoice")
                    .putToTaskOutput(result);
            return result;
        }
    }

    @Requires(MultidocSupportModule.class)
    public static class ReceiveTask implements AdHocTask {
        private final MultidocTaskDataService service;

        @Inject
        public ReceiveTask(MultidocTaskDataService service) {
            this.service = service;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // Takes no argument, so it reads the data from the input the task was run with; the
            // test feeds in SendTask's output row for this.
            MultidocTaskData data = service.getProcessedData();
            MultidocTaskDocument document = data.getDocs().get(0);
            // The data's id is expected to equal the transaction_id of the transaction that was
            // started.
            return OdfOutput.result("id", data.getId(), "name", document.getDocumentName(),
                    "total", document.getExtractedFields().get("total").getValueAsString(),
                    "item", document.getExtractedFields().get("lines").getChildren().get(0).get("item").getValueAsString(),
                    "vendor", data.getMeta().getGlobalAnswers().get("vendor"));
        }
    }

    @Test
    void taskDataIsWrittenForTheManualTaskAndReadBack() {
        TestHost host = new TestHost();
        // The returned row carries transaction_id, which the round trip must keep as the data's
        // id.
        Map<String, String> transaction = start(host);

        Map<String, String> sent = host.run(SendTask.class, transaction).getRows().get(0);
        // The manual task title and the serialised document appear as system columns of the output
        // row.
        assertEquals("Check invoice", sent.get("_sys_mt_hit_title"));
        assertTrue(sent.get("_sys_transaction_json").contains("invoice.pdf"), sent.get("_sys_transaction_json"));

        // SendTask's output row becomes ReceiveTask's input, so all of the data travels through
        // the system columns alone.
        Map<String, String> received = host.run(ReceiveTask.class, sent).getRows().get(0);
        assertEquals(Map.of("id", transaction.get("transaction_id"), "name", "invoice.pdf", "total", "12.50",
                "item", "pen", "vendor", "ACME"), received);
    }
}
