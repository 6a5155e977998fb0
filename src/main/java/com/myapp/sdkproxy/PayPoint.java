package com.myapp.sdkproxy;

/**
 * A pay point of the app's config: code, name, price in fen and description.
 */
public class PayPoint {

	private final String code;
	private final String name;
	/**
	 * Set to 0 by findPayPoint when the section has no "price"; a non-numeric price makes
	 * findPayPoint throw instead.
	 */
	private final int price;
	private final String desc;

	public PayPoint(String code, String name, int price, String desc) {
		this.code = code;
		this.name = name;
		this.price = price;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public String getDesc() {
		return desc;
	}
}
