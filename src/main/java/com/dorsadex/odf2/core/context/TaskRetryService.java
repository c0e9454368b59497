/*
 * Contract for scheduling a retry at or after the given instant.
 */
package com.dorsadex.odf2.core.context;

import java.time.Instant;

public interface TaskRetryService {
  void scheduleRetry(Instant retryAfter);
}
