package com.dorsadex.odf2.service.billing;

/**
 * Declares one operation that sends text and returns a boolean.
 */
public interface BillingService {
  boolean sendInfo(String text);
}
