/*
 * Gets a future's real failure by peeling CompletionException and ExecutionException layers until
 * it reaches another type or a wrapper with no cause.
 */
package com.neusoft.airmacau.utils;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public class FutureExceptionUtil {

    /**
     * The cause under any CompletionException and ExecutionException wrappers.
     */
    public static Throwable unwrap(Throwable throwable) {
        Throwable t = throwable;
        while ((t instanceof CompletionException || t instanceof ExecutionException) && t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }
}
