/*
 * Runnable that holds one data item for subclasses; its own run does nothing.
 */
package com.eltator.twsdk.order;

public class OrderRunnable<T> implements Runnable {

    protected T data;

    public OrderRunnable(T data) {
        this.data = data;
    }

    @Override
    public void run() {
    }
}
