/*
 * A pair of two values of any types, set once in the constructor and read through getters.
 */
package model.architecture;

public class Tuple<X, Y> {
	private X x;
	private Y y;

	public Tuple(X x, Y y) {
		this.x = x;
		this.y = y;
	}

	public X getX() {
		return x;
	}

	public Y getY() {
		return y;
	}
}
