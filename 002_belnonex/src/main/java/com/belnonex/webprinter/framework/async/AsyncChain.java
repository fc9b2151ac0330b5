/*
 * Runs an AsyncExecution and returns an AsyncPromise for its result.
 */
package com.belnonex.webprinter.framework.async;

import com.belnonex.webprinter.framework.async.impl.AsyncChainImplNative;
import com.belnonex.webprinter.framework.async.impl.AsyncContextImpl;

public interface AsyncChain {
    public <T> AsyncPromise<T> execute(AsyncExecution<T> execution);

    /**
     * create and createNative both construct AsyncChainImplNative, so they behave the same.
     */
    public static AsyncChain create(){
        return new AsyncChainImplNative();
    }

    public static AsyncChain createNative(){
        return new AsyncChainImplNative();
    }

    public AsyncContextImpl getContext();
}
