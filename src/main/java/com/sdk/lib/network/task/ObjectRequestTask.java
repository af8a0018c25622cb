/*
 * Abstract subclass of DefaultRequestTask that adds no behavior of its own.
 */
package com.sdk.lib.network.task;

public abstract class ObjectRequestTask<T> extends DefaultRequestTask {

}
