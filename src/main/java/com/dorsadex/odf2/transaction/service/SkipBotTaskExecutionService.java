/*
 * Decides whether a task should be skipped because of the current transaction's "skip until"
 * marker. While a marker is set, every task whose simple class name differs from it is skipped.
 * The first task whose name matches, ignoring case, runs and clears the marker, so later tasks run
 * normally. Without a current transaction nothing is skipped and a warning is logged.
 */
package com.dorsadex.odf2.transaction.service;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkipBotTaskExecutionService {
  private final static Logger logger = LoggerFactory.getLogger(SkipBotTaskExecutionService.class);

  private final CurrentTransaction currentTransaction;

  public SkipBotTaskExecutionService(CurrentTransaction currentTransaction) {
    this.currentTransaction = currentTransaction;
  }

  public boolean shouldSkipExecution(OdfTask task) {
    Optional<String> skipUntil = getSkipUntil();
    String taskName = task.getClass().getSimpleName();
    if (skipUntil.isPresent()) {
      // The match is on the simple class name, so a marker of "sendmail" matches a class named
      // SendMail. The marker is cleared before returning, so only this first matching task uses it
      // up.
      if (skipUntil.get().equalsIgnoreCase(taskName)) {
        cleanupTransactionSkipField();
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  private void cleanupTransactionSkipField() {
    final Transaction transaction = currentTransaction.get();
    transaction.setSkipUntil(null);
    currentTransaction.updateIfLoaded();
  }

  private Optional<String> getSkipUntil() {
    if (currentTransaction.isPresent()) {
      return currentTransaction.getSkipUntil();
    } else {
      logger.warn("You can skip the execution of a bot task using ‘skip until’ logic only if a current transaction exists.");
      return Optional.empty();
    }
  }
}
