/*
 * Declares an empty public class with no fields or methods.
 */
package com.daltafen.library.database;

public class MynoteDataSet {
}
