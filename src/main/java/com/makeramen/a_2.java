/*
 * Declares an empty final class with no fields or methods.
 */
package com.makeramen;

public final class a_2 {
}
