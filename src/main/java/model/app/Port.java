/*
 * Holds a port's name and its per-firing token rate, which SDFGraph uses in the balance equations.
 */
package model.app;

/**
 * A port of an SDF actor: its name and the number of tokens it moves per firing.
 */
public class Port {
	private String name;
	private int rate;

	public Port(String name, int rate) {
		this.name = name;
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public int getPortRate() {
		return rate;
	}
}
