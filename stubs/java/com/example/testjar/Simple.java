package com.example.testjar;

/**
 * Small replacement for the outside test library the splash calls: add gives the sum.
 */
public class Simple {

	public static int add(int a, int b) {
		return a + b;
	}
}
