/*
 * Maps each LTV type to the fixed string code returned by getValue, from "1" for CONSUMPTION to
 * "10" for OTHER2.
 */
package com.valdadex;

/**
 * LTV type definitions.<br>
 * not public.
 */
enum LtvType {
	CONSUMPTION("1"), PERMANENCE("2"), SUBSCRIPTION("3"), REGISTRATION("4"), ENTRY("5"), INQUIRY("6"), TELEPHONE("7"), REQUEST("8"), OTHER1("9"), OTHER2("10");

	private final String value;

	private LtvType(String value) {
		this.value = value;
	}

	String getValue() {
		return this.value;
	}
}
