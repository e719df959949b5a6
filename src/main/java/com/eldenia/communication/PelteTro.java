/*
 * Declares an empty public class with no fields or methods.
 */
package com.eldenia.communication;

public class PelteTro {
}
