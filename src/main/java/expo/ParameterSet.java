/*
 * Holds the optimizer's settings in public static fields that other code reads directly. Defaults
 * come from clear, which runs once when the class loads and again whenever it is called.
 * parameterInput then overwrites the fields that a file names, by reflection, so a later clear
 * wipes those values as well.
 */
package expo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * The optimizer's parameters, shared by every EXPO instance. The parameter file is a Properties
 * XML file whose keys are the names of these fields.
 */
public class ParameterSet {

	public static int debugPrint;
	public static int populationSize;
	public static String populationFile;
	public static String selectorName;
	public static int mu;
	public static int lambda;
	public static int dim;
	public static long seed;
	public static boolean isHopes;
	public static String mappingFileName;
	public static ArrayList<String> schedFileName = new ArrayList<String>();
	public static HashMap<String, HashMap<String, String>> sadfFileList = new HashMap<String, HashMap<String, String>>();
	// One entry per graph under exploration, keyed like sadfFileList.
	public static HashMap<String, HashMap<String, String>> specFileList = new HashMap<String, HashMap<String, String>>();
	public static String archFile;
	public static int maximumGenerations;
	public static int pollingInterval;
	public static double probCrossover;
	public static double probMutation;

	static {
		// This block must stay below the list field initializers: static initializers run in text
		// order, and clear calls clear() on those lists, which would still be null above them.
		clear();
	}

	/**
	 * Puts every parameter back to its default and empties the file lists.
	 */
	public static void clear() {
		debugPrint = 0;
		populationSize = 20;
		populationFile = "population.pop";
		selectorName = "pisa.selector.generalselector.SPEA2Selector";
		mu = 10;
		lambda = 10;
		dim = 2;
		seed = 0;
		isHopes = false;
		mappingFileName = "";
		schedFileName.clear();
		sadfFileList.clear();
		specFileList.clear();
		archFile = "";
		maximumGenerations = 100;
		pollingInterval = 50;
		probCrossover = 0.8;
		probMutation = 0.5;
	}

	/**
	 * Reads the parameters named in the file; the others keep their values. A missing or unreadable
	 * file is reported and changes nothing.
	 */
	public static void parameterInput(String fileName) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			props.loadFromXML(in);
			for (String key : props.stringPropertyNames()) {
				// getField finds only public fields. An unknown key throws NoSuchFieldException,
				// which the catch below takes; the loop then stops with the keys handled so far
				// already set, in no fixed key order.
				Field field = ParameterSet.class.getField(key);
				String value = props.getProperty(key).trim();
				// Each field is parsed from the trimmed text. A malformed number throws
				// NumberFormatException, which the catch does not take. A boolean is true only for
				// true in any letter case. Other field types get the raw string, which fits the
				// String fields.
				if (field.getType() == int.class)
					field.setInt(null, Integer.parseInt(value));
				else if (field.getType() == long.class)
					field.setLong(null, Long.parseLong(value));
				else if (field.getType() == double.class)
					field.setDouble(null, Double.parseDouble(value));
				else if (field.getType() == boolean.class)
					field.setBoolean(null, Boolean.parseBoolean(value));
				else
					field.set(null, value);
			}
		} catch (IOException | ReflectiveOperationException e) {
			System.err.println("Parameter file " + fileName + " not read: " + e);
		}
	}
}
