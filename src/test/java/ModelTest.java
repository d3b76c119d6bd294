/*
 * Checks the data model built from the example input and from small SDF3 graphs written on the
 * fly. It covers the loaded applications, modes, libraries, actors and channels, the repetition
 * vector, the consistency and deadlock checks, the specification built from mode graphs, the
 * schedule of a fixed mapping, and the architecture's processor numbering. The @BeforeAll load
 * fills the static fields once, and every test reads them. specificationsOfTheExample loads its
 * own set instead. graph() writes each ad hoc graph into the per-test temporary directory and
 * reads it back through SDF3ReadHandler.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import builder.Builder;

import data_structure.Library;
import data_structure.LibraryCall;

import hopes.cic.xml.CICMappingType;
import hopes.cic.xml.CICMappingTypeLoader;
import hopes.cic.xml.MappingDeviceType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.app.Actor;
import model.app.Channel;
import model.app.SADF;
import model.app.SADFSet;
import model.app.SDFGraph;
import model.app.handler.SDF3ReadHandler;
import model.architecture.GenericArch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scheduler.Scheduler;

import selrono.Graph;

import sps.SPSSpecification;

/**
 * The data model over the example input (example/) and over small SDF3 graphs written on the fly.
 */
class ModelTest {
	/**
	 * One shared Builder serves buildSharingCount and buildNodeList in several tests.
	 */
	static Builder builder = new Builder();
	static HashMap<String, SADF> sadfgs;
	static HashMap<String, ArrayList<Library>> libraries;
	static GenericArch arch;

	/**
	 * JUnit gives each test a fresh empty directory, which graph() fills.
	 * inconsistentAndDeadlockedGraphs relies on it holding only the files that test wrote.
	 */
	@TempDir
	Path dir;

	/** The example as "Executer example info.xml example decoder" loads it. */
	@BeforeAll
	static void load() throws Exception {
		SADFSet set = Example.load();
		sadfgs = set.getSadfgs();
		libraries = set.getLibraries();
		arch = set.getArch();
	}

	/**
	 * The i-th mode graph of an application, in the SADF's graph order, where index 1 of decoder
	 * is mode P. An unknown application gives null from the map, so the call throws
	 * NullPointerException.
	 */
	static SDFGraph mode(String app, int i) {
		return sadfgs.get(app).getGraphs().get(i);
	}

	/**
	 * The first actor with that exact name. Optional.get throws NoSuchElementException when the
	 * graph has none.
	 */
	static Actor actor(SDFGraph g, String name) {
		return g.getActorList().stream().filter(a -> a.getActorName().equals(name)).findFirst().get();
	}

	@Test
	void loadsTheExample() throws Exception {
		SADF decoder = sadfgs.get("decoder");
		// The keys are sorted so that the HashMap's iteration order cannot change the result.
		assertEquals(List.of("decoder", "encoder"), sadfgs.keySet().stream().sorted().collect(Collectors.toList()));
		assertEquals("{I=example/decoder_I.xml, P=example/decoder_P.xml}", decoder.getFileInfo().toString());
		assertEquals("P", mode("decoder", 1).getModeName());
		assertEquals(0.7, decoder.getFrequency().get("P"));
		assertEquals("fast", decoder.getThroughputConstraints().get(0).getY());
		assertEquals(40.0, decoder.getThroughputConstraints().get(1).getX());
		assertEquals(25.0, decoder.getCurrentThroughputConstraint());
		assertEquals(0.0, sadfgs.get("encoder").getCurrentThroughputConstraint());

		assertEquals(List.of("VLD", "IQ", "IDCT", "Out", "MC"), decoder.getNodeList());
		// Every node has a code size, and a node's code size equals the byte size of its .cic file
		// in example/.
		assertEquals(decoder.getNodeList().size(), decoder.getCodeSize().size());
		assertEquals(Files.size(Path.of("example/MC.cic")), (long) decoder.getCodeSize().get("MC"));
		assertEquals(Map.of("VLD", 2, "IQ", 2, "IDCT", 2, "Out", 2, "MC", 1), builder.buildSharingCount(decoder));

		Library huffman = libraries.get("decoder").get(0);
		// Only decoder has libraries; encoder has no entry at all.
		assertEquals(List.of("decoder"), new ArrayList<String>(libraries.keySet()));
		// Name, id, the duplicatable flag and the caller tasks are joined into one string, so a
		// single assert checks them all.
		assertEquals("huffman 0 true [VLD, IQ]", huffman.getLibraryName() + " " + huffman.getLibraryId() + " "
				+ huffman.getDuplicatable() + " " + huffman.getLibcallList().stream().map(LibraryCall::getSrcTask).collect(Collectors.toList()));
		// a call from a task of another application is dropped
		Library other = new Library("extra", "decoder", false, 1);
		// ME is not in decoder's node list (VLD, IQ, IDCT, Out, MC), so setupLibraryInfo removes
		// its call and MC moves to index 0.
		other.getLibcallList().add(new LibraryCall("ME"));
		other.getLibcallList().add(new LibraryCall("MC"));
		other.setupLibraryInfo(sadfgs);
		assertEquals("MC", other.getLibcallList().get(0).getSrcTask());
		assertEquals(1, other.getLibcallList().size());

		// the set keeps only applications that have a mode graph
		HashMap<String, SADF> withEmpty = new HashMap<String, SADF>(sadfgs);
		// A new SADF without mode graphs, which makeSADFList must leave out of the set.
		withEmpty.put("empty", new SADF("empty"));
		SADFSet set = new SADFSet();
		set.init(withEmpty, libraries, arch);
		set.makeSADFList("example", "info.xml");
		assertEquals(sadfgs.keySet(), set.getSadfgs().keySet());
	}

	@Test
	void readsActorsAndChannels() {
		SDFGraph p = mode("decoder", 1);
		Actor vld = actor(p, "VLD"), idct = actor(p, "IDCT");
		// Run rates in actor-list order. One actor fires twice per iteration; the schedule below
		// shows that actor is IDCT.
		assertEquals(List.of(1, 1, 2, 1, 1), p.getActorList().stream().map(Actor::getActorRunRate).collect(Collectors.toList()));
		assertTrue(vld.getActorIS());
		assertFalse(idct.getActorIS());
		// The same channel is VLD's first input and first output, so it is a self-loop.
		assertEquals(vld.getSrcChannels().get(0), vld.getDstChannels().get(0));
		// IDCT's time is 3 without a pool and 6 for ARM. VLD has no DSP entry, so that lookup
		// gives null rather than a number.
		assertEquals(3, idct.getExecTime());
		assertEquals(6, idct.getExecTime("ARM"));
		assertNull(vld.getExecTime("DSP"));
		assertEquals(3, actor(p, "MC").getActorPrio());
		// sizes: state 1+1, c0 1, c1 2x1, c2 bufferSize 4, c3 1, ref 1+1 initial
		assertEquals(List.of(2, 1, 2, 4, 1, 2), p.getChannelList().stream().map(Channel::getChanSize).collect(Collectors.toList()));
		// Token sizes, in the same channel order as the sizes above.
		assertEquals(List.of(1, 4, 2, 2, 2, 8), p.getChannelList().stream().map(Channel::getChanTokenSize).collect(Collectors.toList()));
		// Every mode of both applications must pass both checks; a failure does not say which
		// graph failed.
		for (SADF sadf : sadfgs.values()) {
			for (SDFGraph g : sadf.getGraphs())
				assertTrue(g.isConsistent() && g.isDeadlockFree());
		}
	}

	/** Writes and reads an SDF3 graph whose channels are "src rate dst rate initialTokens". */
	SDFGraph graph(String... channels) throws Exception {
		// The LinkedHashMap keeps actors in first-seen order. merge appends each new port to the
		// actor's existing ports, and port names carry the channel index, so they never clash.
		LinkedHashMap<String, String> actors = new LinkedHashMap<String, String>();
		String xml = "";
		for (int i = 0; i < channels.length; i++) {
			String[] c = channels[i].split(" ");
			actors.merge(c[0], "<port name='o" + i + "' type='out' rate='" + c[1] + "'/>", String::concat);
			actors.merge(c[2], "<port name='i" + i + "' type='in' rate='" + c[3] + "'/>", String::concat);
			xml += "<channel name='c" + i + "' srcActor='" + c[0] + "' srcPort='o" + i + "' dstActor='" + c[2]
					+ "' dstPort='i" + i + "' initialTokens='" + c[4] + "'/>";
		}
		// Each actor is put in front of the text built so far. For "A 3 B 2 0", "B 1 C 3 0" the
		// result is actor C, actor B, actor A, then c0 and c1, so all actors come before the
		// channels.
		for (Map.Entry<String, String> a : actors.entrySet())
			xml = "<actor name='" + a.getKey() + "'>" + a.getValue() + "</actor>" + xml;
		Path file = Files.createTempFile(dir, "g", ".xml");
		Files.writeString(file, "<sdf3><applicationGraph><sdf>" + xml + "</sdf></applicationGraph></sdf3>");
		return new SDF3ReadHandler().makeSDFGraph(file.toString());
	}

	static String runRates(SDFGraph g) {
		return g.getActorList().stream().map(a -> a.getActorName() + a.getActorRunRate()).sorted().collect(Collectors.joining(" "));
	}

	@Test
	void repetitionVectorOfAMultiRateGraph() throws Exception {
		// Balance equations: 3·rA = 2·rB on A→B and 1·rB = 3·rC on B→C. The smallest integer
		// solution is rA=2, rB=3, rC=1. Channel c0 gets size 6, which is A's 2 firings of 3
		// tokens.
		SDFGraph g = graph("A 3 B 2 0", "B 1 C 3 0");
		assertEquals("A2 B3 C1", runRates(g));
		assertEquals(6, g.getChannelList().get(0).getChanSize());
		assertTrue(g.isConsistent());
	}

	@Test
	void inconsistentAndDeadlockedGraphs() throws Exception {
		// The equations conflict: B→C gives rC = 2·rB, while A→B and A→C give rB = rA = rC. The
		// graph is inconsistent, and the run rates still come out as 1 each.
		SDFGraph g = graph("B 2 C 1 0", "A 1 B 1 0", "A 1 C 1 0");
		assertFalse(g.isConsistent());
		assertEquals("A1 B1 C1", runRates(g));
		// loaded as Select loads it, the graph gets through readSpec to the consistency check
		SADF broken = new SADF("broken");
		g.setModeName("M");
		broken.getGraphs().add(g);
		// At this point the directory holds only the file written by graph() above, so findFirst
		// is that graph's file.
		broken.getFileInfo().put("M", Files.list(dir).findFirst().get().toString());
		broken.setNodeList(builder.buildNodeList(broken));
		SPSSpecification spec = new SPSSpecification();
		spec.readSpec("broken", broken.getFileInfo(), broken, null, arch);
		assertFalse(spec.isConsistent());
		// B→A makes rA·2 = rB, which matches A→B, so the graph is consistent. A needs 2 tokens
		// from B to fire but starts with 1, so nothing can fire. With 2 initial tokens, A fires
		// first.
		assertFalse(graph("A 2 B 1 0", "B 1 A 2 1").isDeadlockFree());
		assertTrue(graph("A 2 B 1 0", "B 1 A 2 2").isDeadlockFree());
	}

	@Test
	void specificationsOfTheExample() throws Exception {
		// each candidate once, however many modes are loaded and however often (Select again)
		SADFSet set = Example.load();
		SPSSpecification spec = Example.spec(set, "decoder");
		// readSpec runs a second time on the already-read specification. Each actor's candidates
		// must still equal the sum of the sizes of the pools it has times for. For example, times
		// on ARM (2 processors) and DSP (1) give 3 candidates, not 6.
		spec.readSpec("decoder", spec.sadf.getFileInfo(), spec.sadf, null, arch);
		for (SDFGraph graph : spec.sadf.getGraphs())
			for (Actor a : graph.getActorList())
				assertEquals(a.getExecTimeMap().keySet().stream().mapToInt(t -> arch.getPoolByName(t).getPoolSize()).sum(),
						a.getMappedProcessors().size(), a.getActorName());

		SPSSpecification made = new SPSSpecification();
		// A specification made from a bare list of graphs has a single mode named "Default".
		made.makeSpec("decoder", arch, List.of(new SDF3ReadHandler().makeSDFGraph("example/decoder_P.xml")));
		assertEquals(List.of("Default"), made.sadf.getGraphs().stream().map(SDFGraph::getModeName).collect(Collectors.toList()));
		// The number of shadow nodes equals the size of the independent task map. That map and the
		// library-call map have the same keys.
		assertEquals((int) made.numberOfShadowNodes.get("Default"), made.independent_task_map.get("Default").size());
		assertEquals(made.independent_task_map.get("Default").keySet(), made.task_libcall_info.get("Default").keySet());
	}

	@Test
	void schedulesTheExampleMapping() throws Exception {
		CICMappingType mapping = new CICMappingTypeLoader().loadResource("example/decoder_mapping.xml");
		List<Actor> actors = mode("decoder", 1).getActorList();
		Map<String, MappingDeviceType> map = new HashMap<String, MappingDeviceType>();
		for (Actor a : actors)
			map.put(a.getActorName(), Graph.getTaskInMapping(mapping, a.getActorName()).getDevice().get(0));
		Scheduler s = new Scheduler(map, actors, arch);
		// ARM(0)=0, ARM(1)=1, DSP(0)=2
		assertEquals("[VLD[0,4], Out[17,19]]", s.getSchedule().get(0).getSchedule().toString());
		assertEquals("[MC[12,17]]", s.getSchedule().get(1).getSchedule().toString());
		assertEquals("[IQ[4,6], IDCT[6,9], IDCT[9,12]]", s.getSchedule().get(2).getSchedule().toString());
		// The latency is the latest end time, which is Out's 19 on ARM(0).
		assertEquals(19, s.getLatency());
	}

	@Test
	void numbersProcessorsAndLooksUpDelays() {
		// Two ARM processors (ids 0 and 1) and one DSP (id 2), so the DSP pool's offset is 2.
		assertEquals(3, arch.nrOfProcs());
		assertEquals(2, arch.getPoolOffset(arch.getPoolByName("DSP")));
		assertEquals("ARM", arch.getPoolByProcessorId(1).getName());
		assertEquals("DSP", arch.getPoolByProcessorId(2).getType());
		// Delays depend on the pool pair: 1 within pool 0, 0 within pool 1, and 3 from pool 1 to
		// pool 0.
		assertEquals(1, arch.getDelay(arch.getPool(0), arch.getPool(0)));
		assertEquals(3, arch.getDelay(arch.getPool(1), arch.getPool(0)));
		assertEquals(0, arch.getDelay(arch.getPool(1), arch.getPool(1)));
	}
}
