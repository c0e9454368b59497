package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * Current transaction for BP runtime. Defines factory methods for transaction loading from task input.
 */
public class CurrentTransaction {

    private final TaskInput taskInput;

    private final TransactionRepository transactionRepository;

    private Optional<CurrentTransactionCache> transactionCache = Optional.empty();

    public CurrentTransaction(TaskInput taskInput, TransactionRepository transactionRepository) {
        this.taskInput = taskInput;
        this.transactionRepository = transactionRepository;
        // The observer reloads the cache after DAO changes, but only once get() has created it.
        // Before that it does nothing.
        transactionRepository.getDao().registerObserver(() -> transactionCache.ifPresent(CurrentTransactionCache::updateCurrentTransactionCache));
    }


    /**
     * returns optinal {@link Transaction#getUuid()}
     */
    public Optional<UUID> getId() {
        // An absent id yields empty. A present but unparsable value, blank included, throws
        // instead.
        return taskInput.getVariable(TaskVariable.TRANSACTION_ID).map(id -> {
            try {
                return UUID.fromString(id);
            } catch (IllegalArgumentException e) {
                throw new OdfFrameworkException(String.format("Unable to parse transaction id from '%s'", id), e);
            }
        });
    }

    /**
     * returns required {@link Transaction#getUuid()}
     */
    public UUID getRequiredId() {
        return getId().orElseThrow(() -> new OdfFrameworkException("Transaction id is required, but task input contains none"));
    }

    /**
     * runs either {@code doWithId} if transaction is present or {@code orElse}
     */
    public void getIdOrElse(Consumer<? super UUID> doWithId, Runnable orElse) {
        // Parse failures from getId propagate, so in that case neither callback runs.
        Optional<UUID> id = getId();
        if (id.isPresent()) {
            doWithId.accept(id.get());
        } else {
            orElse.run();
        }
    }

    /**
     * returns {@code true} if there is a parent
     */
    public boolean hasParentId() {
        // Blank values count as absent, here and in getParentId.
        return taskInput.getVariable(TaskVariable.PARENT_TRANSACTION_ID)
                .filter(StringUtils::isNotBlank)
                .isPresent();
    }

    /**
     * returns optinal id of {@link Transaction#getParentTransaction()}
     */
    public Optional<UUID> getParentId() {
        return taskInput.getVariable(TaskVariable.PARENT_TRANSACTION_ID)
                .filter(StringUtils::isNotBlank)
                .map(id -> {
                    try {
                        return UUID.fromString(id);
                    } catch (IllegalArgumentException e) {
                        throw new OdfFrameworkException(String.format("Unable to parse parent transaction id from '%s'", id), e);
                    }
                });
    }

    /**
     * returns required id of {@link Transaction#getParentTransaction()}
     */
    public UUID getRequiredParentId() {
        return getParentId()
                .orElseThrow(() -> new OdfFrameworkException("Transaction parent id is required, but task input contains none"));
    }

    /**
     * returns optional task name that has been proposed by user to be skipped.
     *
     * @see com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService
     */
    public Optional<String> getSkipUntil() {
        return taskInput.getVariable(TaskVariable.SKIP_UNTIL).filter(StringUtils::isNotBlank);
    }

    /**
     * checks if {@link Transaction#getStatus()} is present and it equals to {@code status}
     */
    public boolean hasStatus(String status) {
        // Goes through getStatus, so this is false whenever isPresent is false, even if a status
        // variable is set.
        return getStatus().filter(status::equals).isPresent();
    }

    /**
     * checks if {@link Transaction#getStatus()} is present and is in a list of acceptable statuses
     */
    public boolean hasStatus(Set<String> statuses) {
        return getStatus().filter(statuses::contains).isPresent();
    }

    /**
     * checks if {@link Transaction#getErrorStatus()} is present and equals to {@code status}
     */
    public boolean hasErrorStatus(String status) {
        return getErrorStatus()
                .filter(status::equals)
                .isPresent();
    }

    /**
     * checks if {@link Transaction#getErrorStatus()} is absent
     */
    public boolean hasNoErrorStatus() {
        return !getErrorStatus().isPresent();
    }

    /**
     * returns optional {@link Transaction#getStatus()}
     */
    public Optional<String> getStatus() {
        // Status is reported only when both id and status are non-blank. A status without an id
        // yields empty.
        if (isPresent()) {
            return taskInput.getVariable(TaskVariable.TRANSACTION_STATUS);
        }
        return Optional.empty();
    }

    /**
     * returns optional {@link Transaction#getErrorStatus()}
     */
    public Optional<String> getErrorStatus() {
        if (isPresent()) {
            // With a parent, the error status comes from the stored transaction, which get() loads
            // and caches. Otherwise it comes from task input, with blanks treated as absent.
            if (hasParentId()) {
                return Optional.ofNullable(get().getErrorStatus());
            }
            return taskInput.getVariable(TaskVariable.ERROR_STATUS).filter(StringUtils::isNotBlank);
        }
        return Optional.empty();
    }

    /**
     * returns required {@link Transaction#getStatus()}
     */
    public String getRequiredStatus() {
        return getStatus()
                .orElseThrow(() -> new OdfFrameworkException("Transaction status is required, but task input contains none"));
    }

    /**
     * returns {@code true} if there is a previous transaction in a clasic pattern sense ({@link #getId()} and {@link #getStatus()} are defined)
     */
    public boolean isPresent() {
        // Both variables must be non-blank. A status with a blank id counts as no transaction.
        return taskInput.getVariable(TaskVariable.TRANSACTION_ID).filter(StringUtils::isNotBlank).isPresent()
                && taskInput.getVariable(TaskVariable.TRANSACTION_STATUS).filter(StringUtils::isNotBlank).isPresent();
    }

    /**
     * returns current transaction (must be present)
     */
    public Transaction get() {
        // Loaded on the first call and reused afterwards. Throws if the id is absent or no such
        // transaction is stored. The returned object is the working copy that updateIfLoaded
        // writes back.
        if (!transactionCache.isPresent()) {
            transactionCache = Optional.of(new CurrentTransactionCache(transactionRepository, getRequiredId()));
        }
        return transactionCache.get().getTransaction();
    }

    /**
     * returns current transaction if it was loaded or empty otherwise
     */
    public Optional<Transaction> getLoaded() {
        return transactionCache.map(CurrentTransactionCache::getTransaction);
    }

    /**
     * returns factory containing task input for this transaction processing (transaction itself will be attached if it was loaded)
     */
    public TransactionResult toTaskOutput() {
        // Never triggers a load. The transaction is attached only if get() was already called.
        return transactionCache
                .map(CurrentTransactionCache::getTransaction)
                .map(t -> new TransactionResult(taskInput, t))
                .orElseGet(() -> new TransactionResult(taskInput));
    }

    /**
     * updates {@link Transaction} in DB <b>if it was loaded earlier</b> by calling {@link #get()}
     */
    public void updateIfLoaded() {
        // No-op if get() was never called. Otherwise it writes only when the working copy differs
        // from the last loaded state.
        transactionCache.ifPresent(CurrentTransactionCache::updateCurrentTransaction);
    }
}
