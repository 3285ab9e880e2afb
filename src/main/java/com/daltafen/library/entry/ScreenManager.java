package com.daltafen.library.entry;

/**
 * Marks a screen entry class (a list or help screen the pages drive).
 */
public interface ScreenManager {
}
