package com.daltafen.library.databean;

/**
 * Marks a class that works with the workflow database records (ManageDocument, Downloadfile).
 */
public interface DatabaseField {
}
