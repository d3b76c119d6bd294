/*
 * Collects everything known about one application, filled in stages. The info-file parser stores
 * mode files, frequencies and throughput constraints, and the graphs are added per mode. Builder's
 * results are then stored as the node list, code sizes and sharing counts, which stay null until
 * their setters run.
 */
package model.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import model.architecture.Tuple;

/**
 * An application: one SDF graph per mode, with the data the info file gives for it.
 */
public class SADF {
	private String name;
	// mode name -> path of the mode's SDF3 file, in file order
	private HashMap<String, String> fileInfo = new LinkedHashMap<String, String>();
	private List<SDFGraph> graphs = new ArrayList<SDFGraph>();
	/**
	 * Null until setNodeList runs; Library.setupLibraryInfo and Builder.buildCodeSize both read
	 * it.
	 */
	private ArrayList<String> nodeList;
	private HashMap<String, Integer> codeSize;
	private HashMap<String, Integer> sharingCount;
	private List<Tuple<Double, String>> throughputConstraints = new ArrayList<Tuple<Double, String>>();
	/**
	 * Stays 0 when the file gives no throughput constraint.
	 */
	private double currentThroughputConstraint = 0;
	/**
	 * A plain HashMap, so unlike fileInfo it keeps no mode order.
	 */
	private HashMap<String, Double> frequency = new HashMap<String, Double>();

	public SADF(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public HashMap<String, String> getFileInfo() {
		return fileInfo;
	}

	public List<SDFGraph> getGraphs() {
		return graphs;
	}

	public ArrayList<String> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<String> nodeList) {
		this.nodeList = nodeList;
	}

	/**
	 * actor -> byte size of its code
	 */
	public HashMap<String, Integer> getCodeSize() {
		return codeSize;
	}

	public void setCodeSize(HashMap<String, Integer> codeSize) {
		this.codeSize = codeSize;
	}

	/**
	 * actor -> number of modes whose graph holds it
	 */
	public void setSharingCount(HashMap<String, Integer> sharingCount) {
		this.sharingCount = sharingCount;
	}

	/**
	 * (value, name) per constraint, in file order
	 */
	public List<Tuple<Double, String>> getThroughputConstraints() {
		return throughputConstraints;
	}

	public double getCurrentThroughputConstraint() {
		return currentThroughputConstraint;
	}

	public void setCurrentThroughputConstraint(double currentThroughputConstraint) {
		this.currentThroughputConstraint = currentThroughputConstraint;
	}

	/**
	 * mode name -> frequency of the mode
	 */
	public HashMap<String, Double> getFrequency() {
		return frequency;
	}
}
