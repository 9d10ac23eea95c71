/*
 * Build-flavor constants; FLAVOR is fixed to LITE, and the logging code's folder choice depends on
 * it.
 */
package com.welvevia.wrappers;

public class Flavor {
	public static final int PRO = 'G';
	public static final int LITE = 'H';

	public static final int FLAVOR = LITE;
}
