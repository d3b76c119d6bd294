/*
 * Holds only the calling task's name, which is checked against an SADF's node list.
 */
package data_structure;

/**
 * A call of a library from one task.
 */
public class LibraryCall {
	private String srcTask;

	public LibraryCall(String srcTask) {
		this.srcTask = srcTask;
	}

	public String getSrcTask() {
		return srcTask;
	}
}
