/*
 * Bundles the SADFs, the libraries by SADF name and the architecture; init must run before the
 * getters or makeSADFList are used.
 */
package model.app;

import data_structure.Library;

import java.util.ArrayList;
import java.util.HashMap;

import model.architecture.GenericArch;

/**
 * The applications, libraries and architecture that the optimizer works on.
 */
public class SADFSet {
	private HashMap<String, SADF> sadfgs;
	private HashMap<String, ArrayList<Library>> libraries;
	private GenericArch arch;

	public void init(HashMap<String, SADF> sadfgs, HashMap<String, ArrayList<Library>> libraries, GenericArch arch) {
		this.sadfgs = sadfgs;
		this.libraries = libraries;
		this.arch = arch;
	}

	/**
	 * Keeps the SADFs that have at least one mode graph. The info file named by the arguments has
	 * been read into them already.
	 */
	public void makeSADFList(String inputPath, String infoFile) {
		// A new map is built instead of removing entries in place, so a map held from before still
		// contains the dropped SADFs, and their libraries stay in the library map.
		HashMap<String, SADF> list = new HashMap<String, SADF>();
		for (SADF sadf : sadfgs.values()) {
			if (!sadf.getGraphs().isEmpty())
				list.put(sadf.getName(), sadf);
		}
		sadfgs = list;
	}

	public HashMap<String, SADF> getSadfgs() {
		return sadfgs;
	}

	public HashMap<String, ArrayList<Library>> getLibraries() {
		return libraries;
	}

	public GenericArch getArch() {
		return arch;
	}
}
