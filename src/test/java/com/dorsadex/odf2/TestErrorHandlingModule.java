package com.dorsadex.odf2;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.errorhandling.FailFastErrorHandling;
import com.dorsadex.odf2.core.task.output.OdfOutput;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * The use case's error handling named in the tests' usecase.properties: tasks marked Recoverable
 * get an output, the others fail fast.
 */
public class TestErrorHandlingModule implements OdfModule {

    public interface Recoverable {
    }

    @Provides
    @Singleton
    public ErrorHandlingLogic errorHandlingLogic() {
        return (e, task) -> task instanceof Recoverable
                ? OdfOutput.result("error", e.getMessage())
                : new FailFastErrorHandling().handleException(e, task);
    }
}
