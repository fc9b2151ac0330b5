/*
 * Result handle for asynchronous work, with methods that register callbacks for a result, an
 * exception or completion. wrap and wrapException build promises that are already done: WRAP holds
 * a value and WRAP_EX holds an exception. On both, the registration methods run the matching
 * callback at once on the calling thread instead of storing it, print any exception the callback
 * throws, and return the same promise so calls can be chained. setResult, done and finale do
 * nothing on either wrapper.
 */
package com.belnonex.webprinter.framework.async;

 public interface AsyncPromise<T> {
    public T getResult();
    public void setResult(T result);

    public boolean isDone();
    public void done();
    public void finale();

     public AsyncPromise<T> whenDone(DoneCallback<T> callback);
     public AsyncPromise<T> whenException(DoneCallback<Exception> exceptionCallback);
     public AsyncPromise<T> whenFinally(DoneCallback<Void> callback);

     public interface DoneCallback<T>{
        /**
         * Callbacks may throw checked exceptions; both wrappers catch and print them.
         */
        public void callback(T t) throws Exception;
    }

     /**
      * The target may be null, and getResult returns it as given.
      */
     public static  <TT> AsyncPromise<TT> wrap(TT target){
        return new WRAP<>(target);
    }

    /**
     * whenDone receives the target, whenException never runs its callback, and whenFinally
     * receives null.
     */
    class WRAP<TT> implements  AsyncPromise<TT>{

        private TT target;

        private WRAP(TT target){
            this.target=target;
        }


        @Override
        public TT getResult() {
            return  this.target;
        }

        @Override
        public void setResult(TT result) {
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public void done() {

        }

        /**
         * For example, wrap("ok").whenDone(a).whenFinally(b) runs a("ok") and then b(null) right
         * away, in call order.
         */
        @Override
        public AsyncPromise<TT> whenDone(DoneCallback<TT> callback) {
            try {
                callback.callback(this.target);
            }catch (Exception e){
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public AsyncPromise<TT> whenException(DoneCallback<Exception> exceptionCallback) {
            return this;
        }

        @Override
        public AsyncPromise<TT> whenFinally(DoneCallback<Void> callback) {
            try {
                callback.callback(null);
            }catch (Exception e){
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public void finale() {

        }
    }

    public static  <TT> AsyncPromise<TT> wrapException(Exception e){
        return new WRAP_EX<>(e);
    }

    /**
     * getResult is null, whenDone ignores its callback, and whenException receives the stored
     * exception.
     */
    class WRAP_EX<TT> implements  AsyncPromise<TT>{

        private Exception ex;

        private WRAP_EX(Exception ex){
            this.ex =ex;
        }

        @Override
        public TT getResult() {
            return  null;
        }

        @Override
        public void setResult(TT result) {
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public void done() {

        }

        @Override
        public AsyncPromise<TT> whenDone(DoneCallback<TT> callback) {
            return this;
        }

        @Override
        public AsyncPromise<TT> whenException(DoneCallback<Exception> exceptionCallback) {
            try {
                exceptionCallback.callback(this.ex);
            }catch (Exception e){
                e.printStackTrace();
            }
            return this;
        }

        /**
         * whenFinally runs on both wrappers whatever the outcome, always with null.
         */
        @Override
        public AsyncPromise<TT> whenFinally(DoneCallback<Void> callback) {
            try {
                callback.callback(null);
            }catch (Exception e){
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public void finale() {

        }
    }
}
