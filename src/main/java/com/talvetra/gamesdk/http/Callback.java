/*
 * Single-method generic listener that receives one value of type T.
 */
package com.talvetra.gamesdk.http;

/**
 * Hands one result back to whoever asked for it.
 */
public interface Callback<T> {

	void callback(T result);
}
