package com.daltafen.library.session;

/**
 * Marks an object handed to the logger as a record (beans pass "(keepLog) this" to MyLog.error);
 * RecordCmp and RecordCmp0 implement it.
 */
public interface keepLog {
}
