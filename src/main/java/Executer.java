/*
 * Reads four command-line arguments, builds the application and architecture data, then passes all
 * of it to the optimizer. The builder fills two maps, one of SADF graphs and one of library lists.
 * Each SADF's mode files are then parsed into SDF graphs, from which its node list, code size and
 * sharing count are computed. Library setup runs last because it receives the complete SADF map.
 * The architecture is read once, on the first mode found; if no SADF has any mode it stays null.
 */
import builder.Builder;

import data_structure.Library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import model.app.SADF;
import model.app.SDFGraph;
import model.app.handler.SDF3ReadHandler;
import model.architecture.GenericArch;

public class Executer {

	/**
	 * builder
	 */
	private Builder builder;
	/**
	 * optimizer
	 */
	private Optimizer optimizer;
	private String inputPath;
	private String infoFile;

	/**
	 * application name
	 */
	private String appName;

	private String rootPath;

	private HashMap<String, SADF> sadfgs; 

	private HashMap<String, ArrayList<Library>> libraries;

	private GenericArch arch;

	/**
	 * Expects exactly four arguments in this order: input path, info file, root path, application
	 * name. With any other number it prints a message and exits with status -1.
	 */
	public void parseArguments(String[] theArguments) {
		if (theArguments.length != 4) {
			System.out.print("Incorrect number of arguments" + "\n");
			System.exit(-1);
		} else if (theArguments.length == 4) {
			inputPath = theArguments[0];
			infoFile = theArguments[1];
			rootPath = theArguments[2];
			appName = theArguments[3];
		}
	}

	private void buildDataStructure() {
		this.sadfgs = new HashMap<String, SADF>();
		this.libraries = new HashMap<String, ArrayList<Library>>();
		this.builder.parseSDF3Files(this.inputPath, this.infoFile, this.sadfgs, this.libraries);

		boolean arch_flag = false;
		for (SADF sadfg : sadfgs.values()) {
			Set<String> keySet = sadfg.getFileInfo().keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String modeName = iterator.next();
				String filePath = sadfg.getFileInfo().get(modeName);
				SDF3ReadHandler sdf3ReadHandler = new SDF3ReadHandler();
				SDFGraph sdfg = sdf3ReadHandler.makeSDFGraph(filePath);
				sdfg.setModeName(modeName);
				sadfg.getGraphs().add(sdfg);
				if (!arch_flag) {
					this.arch = new GenericArch();
					arch.readFromArchitectureAndProfileXML(rootPath);
					arch_flag = true;
				}
			}
			// Runs after the mode loop so these builders see every SDF graph added for this SADF.
			sadfg.setNodeList(builder.buildNodeList(sadfg));
			sadfg.setCodeSize(builder.buildCodeSize(this.inputPath, sadfg, null));
			sadfg.setSharingCount(builder.buildSharingCount(sadfg));
		}

		for (ArrayList<Library> libs : this.libraries.values()) {
			for (Library library : libs) {
				library.setupLibraryInfo(sadfgs);
			}
		}
	}

	private void initOptimizer() {
		this.optimizer.initFromHopes(this.sadfgs, this.libraries, this.arch, this.inputPath, infoFile, this.appName);
	}

	/**
	 * The builder and optimizer must be set before buildDataStructure and initOptimizer use them,
	 * and argument parsing must come first because both read the parsed paths.
	 */
	public static void main(String[] args) {
		Executer exec = new Executer();
		exec.builder = new Builder();
		exec.optimizer = new Optimizer();

		exec.parseArguments(args);

		//		parse SDFGraphs to SADFGs
		exec.buildDataStructure();

		// init optimizer
		exec.initOptimizer();
	}
}
