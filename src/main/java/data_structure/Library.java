/*
 * Holds one library's name, owning SADF, duplicatable flag, id and calling tasks. setupLibraryInfo
 * reads the owning SADF's node list, so it must run after that list is set.
 */
package data_structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.app.SADF;

/**
 * A library of one SADF and the tasks that call it. Ids count 0,1,... within the SADF.
 */
public class Library {
	private String libraryName;
	private String sadfName;
	private boolean duplicatable;
	/**
	 * Position among the libraries of the same SADF, in info-file order, as the parser counts it.
	 */
	private int libraryId;
	private List<LibraryCall> libcallList = new ArrayList<LibraryCall>();

	public Library(String libraryName, String sadfName, boolean duplicatable, int libraryId) {
		this.libraryName = libraryName;
		this.sadfName = sadfName;
		this.duplicatable = duplicatable;
		this.libraryId = libraryId;
	}

	/**
	 * Keeps the calls whose task is in the node list (the actors of every mode) of this library's
	 * SADF; the others are printed and dropped.
	 */
	public void setupLibraryInfo(HashMap<String, SADF> sadfgs) {
		List<String> tasks = sadfgs.get(sadfName).getNodeList();
		// Removal is in place on the list that getLibcallList returns, so anyone holding that list
		// sees the pruned calls.
		libcallList.removeIf(call -> {
			if (tasks.contains(call.getSrcTask()))
				return false;
			System.out.println("Library " + libraryName + ": " + sadfName + " has no task " + call.getSrcTask() + ", call dropped");
			return true;
		});
	}

	public List<LibraryCall> getLibcallList() {
		return libcallList;
	}

	public String getLibraryName() {
		return libraryName;
	}

	public boolean getDuplicatable() {
		return duplicatable;
	}

	public int getLibraryId() {
		return libraryId;
	}
}
