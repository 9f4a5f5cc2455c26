/*
 * Base for background jobs that pass one result to their callbacks: callers add callbacks before
 * the task runs, then run() calls callBack, which marks the task finished and notifies each
 * callback in the order added, on the running thread.
 */
package com.talvetra.gamesdk.http;

import java.util.ArrayList;
import java.util.List;

abstract class CallbackTask<T> implements Runnable {

    protected List<Callback<T>> callbacks=null;

    boolean finished=false;

    CallbackTask(){
        callbacks=new ArrayList<Callback<T>>();
    }

    public void addCallback(Callback<T> callback){
        callbacks.add(callback);
    }

    protected void callBack(T outcome){
        finished=true;
        for(Callback<T> callback:callbacks){
            callback.callback(outcome);
        }
    }

    @Override
    public abstract void run() ;
}
