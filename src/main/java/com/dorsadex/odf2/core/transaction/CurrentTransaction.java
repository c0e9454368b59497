/*
 * Reads the transaction that the current task input refers to. Its id, parent id and status come
 * from task input variables, and the full entity is loaded from TransactionRepository by id. A
 * transaction counts as present only when both the id and status variables are non-blank. A
 * malformed id surfaces as OdfException rather than IllegalArgumentException, and the required
 * variants throw OdfException when a value is absent.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

public class CurrentTransaction {
    private final TaskInput taskInput;
    private final TaskOutput taskOutput;
    private final TransactionRepository transactionRepository;

    public CurrentTransaction(TaskInput taskInput, TaskOutput taskOutput, TransactionRepository transactionRepository) {
        this.taskInput = taskInput;
        this.taskOutput = taskOutput;
        this.transactionRepository = transactionRepository;
    }

    /**
     * A blank id is not filtered out here, so UUID.fromString fails and OdfException is thrown;
     * callers that may see a blank id should check isPresent first.
     */
    public Optional<UUID> getId() {
        return taskInput.getVariable(TaskVariable.TRANSACTION_ID)
                .map(id -> {
                    try {
                        return UUID.fromString(id);
                    } catch (IllegalArgumentException e) {
                        throw new OdfException(String.format("Unable to parse transaction id from '%s'", id), e);
                    }
                });
    }

    public UUID getRequiredId() {
        return getId().orElseThrow(() -> new OdfException("Transaction id is required, but task input contains none"));
    }

    public void getIdOrElse(Consumer<? super UUID> doWithId, Runnable orElse) {
        Optional<UUID> id = getId();
        if (id.isPresent()) {
            doWithId.accept(id.get());
        } else {
            orElse.run();
        }
    }

    /**
     * Blank values count as absent here, unlike getId, so an empty parent id variable means the
     * transaction has no parent.
     */
    public boolean hasParentId() {
        return taskInput.getVariable(TaskVariable.PARENT_TRANSACTION_ID)
                .filter(StringUtils::isNotBlank)
                .isPresent();
    }

    public Optional<UUID> getParentId() {
        return taskInput.getVariable(TaskVariable.PARENT_TRANSACTION_ID)
                .filter(StringUtils::isNotBlank)
                .map(id -> {
                    try {
                        return UUID.fromString(id);
                    } catch (IllegalArgumentException e) {
                        throw new OdfException(String.format("Unable to parse parent transaction id from '%s'", id), e);
                    }
                });
    }

    public UUID getRequiredParentId() {
        return getParentId().orElseThrow(() -> new OdfException("Transaction parent id is required, but task input contains none"));
    }

    public boolean hasStatus(String status) {
        return getStatus().filter(status::equals).isPresent();
    }

    public boolean hasStatus(Set<String> statuses) {
        return getStatus().filter(statuses::contains).isPresent();
    }

    /**
     * With a parent id, the status is read from the stored entity rather than the input and is
     * also written to the output's TRANSACTION_STATUS column. Without one, the input variable is
     * returned, which isPresent has already shown to be non-blank.
     */
    public Optional<String> getStatus() {
        if (isPresent()) {
            if (hasParentId()) {
                String status = get().getStatus();
                taskOutput.setColumn(TaskVariable.TRANSACTION_STATUS.toString(), status);
                return Optional.of(status);
            } else {
                return taskInput.getVariable(TaskVariable.TRANSACTION_STATUS);
            }
        } else {
            return Optional.empty();
        }
    }

    public String getRequiredStatus() {
        return getStatus().orElseThrow(() -> new OdfException("Transaction status is required, but task input contains none"));
    }

    public boolean isPresent() {
        return taskInput.getVariable(TaskVariable.TRANSACTION_ID).filter(StringUtils::isNotBlank).isPresent()
                && taskInput.getVariable(TaskVariable.TRANSACTION_STATUS).filter(StringUtils::isNotBlank).isPresent();
    }

    /**
     * Throws OdfException when the input holds no id or when no stored transaction has that id.
     * The repository is queried again on every call.
     */
    public Transaction get() {
        UUID id = getRequiredId();
        return transactionRepository.findById(id)
                .orElseThrow(() -> new OdfException(String.format("Transaction '%s' was not found in datastore", id)));
    }
}
