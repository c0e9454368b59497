/*
 * Never returns output: it wraps the exception in OdfFrameworkException carrying the task class
 * name and the original message, and keeps the exception as the cause.
 */
package com.dorsadex.odf2.core.errorhandling;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;

public class FailFastErrorHandling implements ErrorHandlingLogic {

	@Override
	public OdfOutput handleException(Exception e, OdfTask odfTask) {
		throw new OdfFrameworkException(String.format("Exception was thrown inside ODF task '%s': %s", odfTask.getClass().getName(), e.getMessage()), e);
	}
}
