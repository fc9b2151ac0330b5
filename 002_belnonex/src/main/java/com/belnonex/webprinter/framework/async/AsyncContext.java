/*
 * Tag-keyed attribute store handed to each AsyncExecution, giving it shared values and the chain.
 */
package com.belnonex.webprinter.framework.async;

import java.util.Map;

public interface AsyncContext {
    public void set(String tag,Object value);
    public Object get(String tag);
    public void remove(String tag);

    public Map<String,Object> getAttributes();

    public AsyncChain getChain();
}
