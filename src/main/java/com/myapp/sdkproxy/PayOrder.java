package com.myapp.sdkproxy;

import java.util.UUID;

/**
 * One payment request made from a pay point; each order gets an id of its own, which the channel
 * sends as the app's order id.
 */
public class PayOrder {

	/**
	 * A fresh random UUID per object without its four hyphens: 32 hex digits, so two orders from
	 * the same pay point get different ids.
	 */
	private final String id = UUID.randomUUID().toString().replace("-", "");
	private final String code;
	private final String name;
	private final int amount;
	private final String desc;
	private final String extra;

	public PayOrder(String code, String name, int amount, String desc, String extra) {
		this.code = code;
		this.name = name;
		this.amount = amount;
		this.desc = desc;
		this.extra = extra;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/** The price in fen. */
	public int getAmount() {
		return amount;
	}

	public String getDesc() {
		return desc;
	}
}
