/*
 * Declares an empty public class with no fields or methods.
 */
package com.galsanix.helpers;

public class A {
}
