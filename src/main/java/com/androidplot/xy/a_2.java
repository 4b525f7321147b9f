/*
 * Four constants, FIXED, AUTO, GROW and SHRINK, with no fields or methods.
 */
package com.androidplot.xy;

public enum a_2 {
	FIXED,
	AUTO,
	GROW,
	SHRINK
}
