/*
 * Plain holder of one Gantt row's id and name, filled through the setters.
 */
package lanrelia.model;

/**
 * One processor row of a Gantt chart: its global index and the name drawn beside it.
 */
public class PE {
	int id;
	String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
