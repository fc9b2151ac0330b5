/*
 * One unit of work for AsyncChain.execute, using the context and returning a result.
 */
package com.belnonex.webprinter.framework.async;

public interface AsyncExecution<T> {

    public T execute(AsyncContext context);
}
