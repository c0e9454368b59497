/*
 * Tests join tasks, which bring transactions back together. A join by parent waits until the last
 * child of a split arrives and then answers for the parent. A join by key collects transactions in
 * a pool under that key until enough have gathered. Every join goes through run, which sets the
 * status that the joined transaction should take. Entity-based tasks share the repositories and
 * the merge logic of DocumentTask; task-style ones extend the framework's abstract join classes.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionBuilder;
import com.dorsadex.odf2.transaction.TransactionFixtures;
import com.dorsadex.odf2.transaction.TransactionFixtures.Document;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.task.join.AbstractJoinByParentTransactionTask;
import com.dorsadex.odf2.transaction.task.join.AbstractJoinTransactionTask;
import com.dorsadex.odf2.transaction.task.join.JoinByParentTransactionTask;
import com.dorsadex.odf2.transaction.task.join.JoinTransactionTask;
import com.dorsadex.odf2.transaction.task.split.SplitTransactionTask;
import com.j256.ormlite.support.ConnectionSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;

import static com.dorsadex.odf2.transaction.TransactionFixtures.inspect;
import static com.dorsadex.odf2.transaction.TransactionFixtures.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class JoinTasksTest {

    private final TestHost host = new TestHost();

    private List<Map<String, String>> run(Class<? extends com.dorsadex.odf2.core.task.OdfTask> task, Map<String, String> input, String status) {
        // Overwrites transaction_status in the input with the status that the joined output is
        // expected to carry, and adds ControlTowerServicesModule to every join run.
        return host.run(task, TestHost.with(input, "transaction_status", status), new ControlTowerServicesModule()).getRows();
    }

    /** Documents of one transaction, or of a parent's children. */
    public abstract static class DocumentTask {
        final TransactionalEntityRepository<Document> documents;

        DocumentTask(ConnectionSource connectionSource) {
            documents = TransactionFixtures.documents(connectionSource);
        }

        public TransactionalEntityRepository<Document> getInputEntityRepository() {
            return documents;
        }

        public TransactionalEntityRepository<Document> getOutputEntityRepository() {
            return documents;
        }

        public Document transformEntities(Collection<Document> entities) {
            Document joined = new Document();
            // Sorting makes the result independent of the order the entities come in. For example,
            // "b", "a" and "c" become "a+b+c".
            joined.text = entities.stream().map(d -> d.text).sorted().collect(Collectors.joining("+"));
            return joined;
        }
    }

    public static class SplitTask extends DocumentTask implements SplitTransactionTask<Document, Document> {
        @Inject
        public SplitTask(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public Stream<Document> splitEntity(Document document) {
            // Unlike the split in the other tests, this one keeps empty parts.
            return Arrays.stream(document.text.split(",")).map(text -> {
                Document part = new Document();
                part.text = text;
                return part;
            });
        }
    }

    public static class MergeByParentTask extends DocumentTask implements JoinByParentTransactionTask<Document, Document> {
        @Inject
        public MergeByParentTask(ConnectionSource connectionSource) {
            super(connectionSource);
        }
    }

    public static class MergeByKeyTask extends DocumentTask implements JoinTransactionTask<Document, Document> {
        @Inject
        public MergeByKeyTask(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public String getKey() {
            return "batch";
        }

        @Override
        public Collection<Document> chooseEntitiesForJoin(Collection<Document> entities) {
            // Returns no entities until at least two have been pooled, so the first transaction
            // waits and its run yields no rows.
            return entities.size() >= 2 ? entities : List.of();
        }
    }

    public static class CheckedMergeByKeyTask extends MergeByKeyTask {
        @Inject
        public CheckedMergeByKeyTask(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public String getKey() {
            // Its own key keeps its pool apart from the "batch" pool of the parent class.
            return "checked";
        }

        @Override
        public Document transformEntities(Collection<Document> entities) {
            if (entities.stream().anyMatch(d -> d.text.equals("bad"))) {
                throw new IllegalStateException("a bad document cannot be joined");
            }
            return super.transformEntities(entities);
        }
    }

    @Requires(TransactionModule.class)
    public static class TextsTask implements AdHocTask {
        private final ConnectionSource connectionSource;

        @Inject
        public TextsTask(ConnectionSource connectionSource) {
            this.connectionSource = connectionSource;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // Joins the sorted texts of every document that the transaction with the given id
            // holds.
            return OdfOutput.result("texts", TransactionFixtures.documents(connectionSource)
                    .findByTransactionId(UUID.fromString(input.getRequiredVariable("id")))
                    .stream().map(d -> d.text).sorted().collect(Collectors.joining(",")));
        }
    }

    private String texts(String transactionId) {
        return host.run(TextsTask.class, "id", transactionId).getRows().get(0).get("texts");
    }

    @Test
    void theLastChildJoinedByParentStoresTheJoinedEntityOnItsParent() {
        Map<String, String> parent = start(host, "text", "a,b,c");
        List<Map<String, String>> children = host.run(SplitTask.class, parent).getRows();

        // The first two children find siblings that have not arrived yet, so they produce no rows.
        assertEquals(List.of(), run(MergeByParentTask.class, children.get(0), "MERGED"));
        assertEquals(List.of(), run(MergeByParentTask.class, children.get(1), "MERGED"));
        List<Map<String, String>> last = run(MergeByParentTask.class, children.get(2), "MERGED");

        assertEquals(parent.get("transaction_id"), last.get(0).get("transaction_id"));
        assertEquals("MERGED", last.get(0).get("transaction_status"));
        // The parent holds its original document "a,b,c" and the joined "a+b+c". Since '+' sorts
        // before ',', the result is "a+b+c,a,b,c".
        assertEquals("a+b+c,a,b,c", texts(parent.get("transaction_id")));
        // The join clears the parent's split_status and marks every child "JOINED".
        assertEquals("", inspect(host, parent.get("transaction_id")).get("split_status"));
        assertEquals("JOINED", inspect(host, children.get(0).get("transaction_id")).get("split_status"));
    }

    public static class CountChildrenTask extends AbstractJoinByParentTransactionTask {
        @Inject
        public CountChildrenTask(TaskInput taskInput, CurrentTransaction currentTransaction, TransactionRepository transactionRepository,
                                 PoolObjectFactory poolObjectFactory, OdfTime odfTime) {
            super(taskInput, currentTransaction, transactionRepository, poolObjectFactory, odfTime);
        }

        @Override
        protected SingleResult run(Collection<Transaction> joinTransactions, Transaction parentTransaction) {
            // Receives all the children that were collected, together with their parent, and
            // reports how many children there are.
            return OdfOutput.result("children", String.valueOf(joinTransactions.size()));
        }
    }

    @Test
    void aTaskStyleJoinByParentAnswersForTheLastChildOnly() {
        Map<String, String> parent = start(host, "text", "a,b");
        List<Map<String, String>> children = host.run(SplitTask.class, parent).getRows();

        assertEquals(List.of(), run(CountChildrenTask.class, children.get(0), "COUNTED"));
        Map<String, String> last = run(CountChildrenTask.class, children.get(1), "COUNTED").get(0);

        assertEquals("2", last.get("children"));
        assertEquals(parent.get("transaction_id"), last.get("transaction_id"));
        // The status given to the last child's run ends up stored on the parent.
        assertEquals("COUNTED", inspect(host, parent.get("transaction_id")).get("status"));
    }

    public static class PairTask extends AbstractJoinTransactionTask {
        @Inject
        public PairTask(TaskInput taskInput, CurrentTransaction currentTransaction, TransactionRepository transactionRepository,
                        TransactionBuilder transactionBuilder, PoolObjectFactory poolObjectFactory, OdfTime odfTime) {
            super(taskInput, currentTransaction, transactionRepository, transactionBuilder, poolObjectFactory, odfTime);
        }

        @Override
        protected String getKey() {
            return "pair";
        }

        @Override
        protected boolean shouldJoinSelectedTransaction() {
            // Waits until the pool holds at least two transactions under the key "pair".
            return chooseTransactionsForJoin().size() >= 2;
        }

        @Override
        protected Transaction prepareOutputTransaction(Collection<Transaction> joinTransactions) {
            // The output is a new transaction with its own status, "PAIRED", not the status from
            // the input.
            return transactionRepository.startNewTransaction("PAIRED");
        }

        @Override
        protected String getPoolKey() {
            return "pairs";
        }
    }

    @Test
    void transactionsPooledUnderAKeyAreJoinedIntoANewTransaction() {
        Map<String, String> first = start(host, "text", "x");
        Map<String, String> second = start(host, "text", "y");

        assertEquals(List.of(), run(MergeByKeyTask.class, first, "BATCHED"));
        Map<String, String> joined = run(MergeByKeyTask.class, second, "BATCHED").get(0);

        // The join by key puts its output on a new transaction, not on either input, and gives it
        // the status from the input.
        assertNotEquals(second.get("transaction_id"), joined.get("transaction_id"));
        assertEquals("BATCHED", joined.get("transaction_status"));
        assertEquals("x+y", texts(joined.get("transaction_id")));
        assertEquals("JOINED", inspect(host, first.get("transaction_id")).get("split_status"));

        // A failed join drops only the failing transaction's document from the pool.
        assertEquals(List.of(), run(CheckedMergeByKeyTask.class, start(host, "text", "x"), "CHECKED"));
        // The "bad" document makes transformEntities throw, so the row comes back HAS_ERROR. The
        // pool then holds only "x".
        assertEquals("HAS_ERROR", run(CheckedMergeByKeyTask.class, start(host, "text", "bad"), "CHECKED").get(0).get("error_status"));
        // "z" arrives, the pool reaches two again, and the join gives "x+z".
        Map<String, String> checked = run(CheckedMergeByKeyTask.class, start(host, "text", "z"), "CHECKED").get(0);
        assertEquals("x+z", texts(checked.get("transaction_id")));

        Map<String, String> third = start(host);
        Map<String, String> fourth = start(host);
        assertEquals(List.of(), run(PairTask.class, third, "NEW"));
        Map<String, String> pair = run(PairTask.class, fourth, "NEW").get(0);
        assertEquals("PAIRED", pair.get("transaction_status"));
        // Both transactions that were paired are marked "JOINED".
        assertEquals("JOINED", inspect(host, third.get("transaction_id")).get("split_status"));
        assertEquals("JOINED", inspect(host, fourth.get("transaction_id")).get("split_status"));
    }
}
