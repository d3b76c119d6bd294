/*
 * A named pool of one processor type with a fixed processor count; all three values are set once
 * in the constructor.
 */
package model.architecture;

/**
 * A pool of identical processors of one type.
 */
public class Pool {
	private String name;
	private String type;
	private int poolSize;

	public Pool(String name, String type, int poolSize) {
		this.name = name;
		this.type = type;
		this.poolSize = poolSize;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getPoolSize() {
		return poolSize;
	}
}
