package com.melnera.store.utils;

/**
 * Marks a method whose calls are worth logging while debugging. A plain marker.
 */
public @interface DebugLog {
}
