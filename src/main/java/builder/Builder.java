/*
 * Turns the info file into SADF objects and per-SADF library lists, then derives tables from the
 * mode graphs. parseSDF3Files records only mode file paths, frequencies and throughput
 * constraints; the graphs are added to each SADF elsewhere. buildNodeList and buildSharingCount
 * walk those graphs, so the graphs must be loaded first. buildCodeSize reads the SADF's node list,
 * so setNodeList must already hold buildNodeList's result.
 */
package builder;

import data_structure.Library;
import data_structure.LibraryCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import model.app.Actor;
import model.app.SADF;
import model.app.SDFGraph;
import model.app.handler.SDF3ReadHandler;
import model.architecture.Tuple;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the info file and derives per-SADF data from the loaded mode graphs.
 */
public class Builder {

	/**
	 * Reads inputPath/infoFile: each sadf element becomes an SADF (mode files joined to inputPath,
	 * frequencies, throughput constraints), each library element a Library of the SADF it names.
	 */
	public void parseSDF3Files(String inputPath, String infoFile, HashMap<String, SADF> sadfgs,
			HashMap<String, ArrayList<Library>> libraries) {
		Element root = SDF3ReadHandler.readRoot(new File(inputPath, infoFile).getPath());
		NodeList list = root.getElementsByTagName("sadf");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			SADF sadf = new SADF(e.getAttribute("name"));
			NodeList modes = e.getElementsByTagName("mode");
			for (int j = 0; j < modes.getLength(); j++) {
				Element mode = (Element) modes.item(j);
				sadf.getFileInfo().put(mode.getAttribute("name"), new File(inputPath, mode.getAttribute("file")).getPath());
				// A missing or non-numeric frequency attribute makes parseDouble throw, which ends
				// the whole parse.
				sadf.getFrequency().put(mode.getAttribute("name"), Double.parseDouble(mode.getAttribute("frequency")));
			}
			NodeList constraints = e.getElementsByTagName("throughput");
			for (int j = 0; j < constraints.getLength(); j++) {
				Element c = (Element) constraints.item(j);
				sadf.getThroughputConstraints().add(new Tuple<Double, String>(Double.parseDouble(c.getAttribute("value")), c.getAttribute("name")));
			}
			// The first constraint in file order becomes the current one; with no constraints it
			// stays 0.
			if (!sadf.getThroughputConstraints().isEmpty())
				sadf.setCurrentThroughputConstraint(sadf.getThroughputConstraints().get(0).getX());
			sadfgs.put(sadf.getName(), sadf);
		}

		list = root.getElementsByTagName("library");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// Libraries are grouped by the SADF name they give, so libs.size() numbers them per
			// SADF: the first library of an SADF gets id 0, the second id 1.
			ArrayList<Library> libs = libraries.computeIfAbsent(e.getAttribute("sadf"), k -> new ArrayList<Library>());
			// Only the exact text true makes a library duplicatable; an absent attribute reads as
			// empty and gives false.
			Library library = new Library(e.getAttribute("name"), e.getAttribute("sadf"), e.getAttribute("duplicatable").equals("true"), libs.size());
			NodeList calls = e.getElementsByTagName("call");
			for (int j = 0; j < calls.getLength(); j++)
				library.getLibcallList().add(new LibraryCall(((Element) calls.item(j)).getAttribute("task")));
			libs.add(library);
		}
	}

	/**
	 * Every actor name of every mode, once each, in mode order.
	 */
	public ArrayList<String> buildNodeList(SADF sadf) {
		// The linked set drops repeats but keeps first-seen order: actors A,B in mode 1 and B,C in
		// mode 2 give [A, B, C].
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (SDFGraph graph : sadf.getGraphs()) {
			for (Actor actor : graph.getActorList())
				names.add(actor.getActorName());
		}
		return new ArrayList<String>(names);
	}

	/**
	 * Per actor of the node list, the byte size of inputPath/actor.cic (the task's source), 0
	 * where there is none. unused: the only caller passes null, it is not read.
	 */
	public HashMap<String, Integer> buildCodeSize(String inputPath, SADF sadf, Object unused) {
		HashMap<String, Integer> codeSize = new HashMap<String, Integer>();
		// File.length is 0 for a file that does not exist, which is where the 0 for actors without
		// a source comes from.
		for (String actor : sadf.getNodeList())
			codeSize.put(actor, (int) new File(inputPath, actor + ".cic").length());
		return codeSize;
	}

	/**
	 * Per actor, the number of modes whose graph holds it.
	 */
	public HashMap<String, Integer> buildSharingCount(SADF sadf) {
		// With A,B in mode 1 and B,C in mode 2, merge gives A 1, B 2, C 1.
		HashMap<String, Integer> count = new HashMap<String, Integer>();
		for (SDFGraph graph : sadf.getGraphs()) {
			for (Actor actor : graph.getActorList())
				count.merge(actor.getActorName(), 1, Integer::sum);
		}
		return count;
	}
}
