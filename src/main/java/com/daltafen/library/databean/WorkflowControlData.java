package com.daltafen.library.databean;

/**
 * Marks a class that controls the data of a workflow document (ManageDocument).
 */
public interface WorkflowControlData {
}
