/*
 * Test helper that builds an Executer without running its main. It injects a Builder and an
 * Optimizer into private fields by reflection, parses a fixed argument list, then invokes named
 * private no-argument steps in order. load and spec use it to read the example directory into an
 * SADFSet and then into an SPSSpecification for one application.
 */
import builder.Builder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.app.SADF;
import model.app.SADFSet;
import model.architecture.GenericArch;

import sps.SPSSpecification;

/**
 * Drives Executer as its main does, through its private steps; each call loads anew, so tests do
 * not share graphs.
 */
class Example {

	/** Executer for "path info.xml path decoder", after the given steps. */
	static Executer start(String path, String... steps) throws Exception {
		Executer exec = new Executer();
		// Both fields are injected before parseArguments or any step runs.
		field("builder").set(exec, new Builder());
		field("optimizer").set(exec, new Optimizer());
		exec.parseArguments(new String[] { path, "info.xml", path, "decoder" });
		for (String step : steps) {
			// getDeclaredMethod with no parameter types finds only no-argument methods declared on
			// Executer itself; an unknown name throws NoSuchMethodException.
			Method m = Executer.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(exec);
		}
		return exec;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Executer exec, String name) throws Exception {
		// The cast is unchecked, so a wrong type argument shows up as a ClassCastException where
		// the value is used.
		return (T) field(name).get(exec);
	}

	/** The example loaded without the window, in the set Optimizer.initFromHopes makes. */
	static SADFSet load() throws Exception {
		Executer exec = start("example", "buildDataStructure");
		SADFSet set = new SADFSet();
		set.init(Example.<HashMap<String, SADF>>get(exec, "sadfgs"), Example.<HashMap<String, ArrayList<data_structure.Library>>>get(exec, "libraries"),
				Example.<GenericArch>get(exec, "arch"));
		set.makeSADFList("example", "info.xml");
		return set;
	}

	/** The specification AutomaticDSEPanel builds for one application. */
	static SPSSpecification spec(SADFSet set, String app) {
		SPSSpecification spec = new SPSSpecification();
		SADF sadf = set.getSadfgs().get(app);
		// The raw List cast lets the library list reach readSpec without its element type being
		// checked.
		spec.readSpec(app, sadf.getFileInfo(), sadf, (List) set.getLibraries().get(app), set.getArch());
		return spec;
	}

	private static Field field(String name) throws Exception {
		Field field = Executer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
