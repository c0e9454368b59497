/*
 * Strategy deciding what output a task failure yields, or whether to throw instead.
 */
package com.dorsadex.odf2.core.errorhandling;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;

public interface ErrorHandlingLogic {
	OdfOutput handleException(Exception exception, OdfTask failedTask);
}
