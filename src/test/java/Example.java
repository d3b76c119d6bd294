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
 * Loads the example as "Executer example info.xml example decoder" does, without the window: each
 * call loads it anew, so tests do not share graphs.
 */
class Example {

	@SuppressWarnings("unchecked")
	static SADFSet load() throws Exception {
		Executer exec = new Executer();
		field("builder").set(exec, new Builder());
		exec.parseArguments(new String[] { "example", "info.xml", "example", "decoder" });
		Method build = Executer.class.getDeclaredMethod("buildDataStructure");
		build.setAccessible(true);
		build.invoke(exec);
		SADFSet set = new SADFSet();
		set.init((HashMap<String, SADF>) field("sadfgs").get(exec), (HashMap) field("libraries").get(exec),
				(GenericArch) field("arch").get(exec));
		set.makeSADFList("example", "info.xml");
		return set;
	}

	/** The specification AutomaticDSEPanel builds for one application. */
	static SPSSpecification spec(SADFSet set, String app) {
		SPSSpecification spec = new SPSSpecification();
		SADF sadf = set.getSadfgs().get(app);
		spec.readSpec(app, sadf.getFileInfo(), sadf, (List) set.getLibraries().get(app), set.getArch());
		return spec;
	}

	private static Field field(String name) throws Exception {
		Field field = Executer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
