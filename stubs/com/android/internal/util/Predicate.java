/*
 * Stand-in for the hidden Android interface com.android.internal.util.Predicate, which Fresco 0.12 calls
 * and which Android SDK 35 no longer holds.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
