/*
 * Holds an architecture read from two XML files: processor pools in document order and a map of
 * directed pool-to-pool delays. The order of the pools list fixes the global processor numbering.
 * getPoolByProcessorId and getPoolOffset convert between a global index and a pool with its local
 * range. Delays are looked up by pool name, and a missing direction falls back to the reverse one.
 */
package model.architecture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.app.handler.SDF3ReadHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The processor pools and the delays between them. Processors are numbered globally: the pool's
 * offset (sum of the sizes of the pools before it) plus the local id.
 */
public class GenericArch {
	/**
	 * Kept in document order; reordering it would renumber every processor globally.
	 */
	private List<Pool> pools = new ArrayList<Pool>();
	// "src>dst" pool names -> time per data unit
	private HashMap<String, Integer> delays = new HashMap<String, Integer>();

	/**
	 * Reads rootPath/architecture.xml (pool name, type, size) and rootPath/profile.xml (delay src,
	 * dst, value).
	 */
	public void readFromArchitectureAndProfileXML(String rootPath) {
		NodeList list = SDF3ReadHandler.readRoot(new File(rootPath, "architecture.xml").getPath()).getElementsByTagName("pool");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			pools.add(new Pool(e.getAttribute("name"), e.getAttribute("type"), Integer.parseInt(e.getAttribute("size"))));
		}
		list = SDF3ReadHandler.readRoot(new File(rootPath, "profile.xml").getPath()).getElementsByTagName("delay");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// A repeated src/dst pair overwrites the earlier value, and a non-numeric value throws
			// NumberFormatException from parseInt.
			delays.put(e.getAttribute("src") + ">" + e.getAttribute("dst"), Integer.parseInt(e.getAttribute("value")));
		}
	}

	/**
	 * null when there is no such pool
	 */
	public Pool getPoolByName(String name) {
		for (Pool pool : pools) {
			// When names repeat, the first pool in list order wins.
			if (pool.getName().equals(name))
				return pool;
		}
		return null;
	}

	public int nrOfPools() {
		return pools.size();
	}

	public List<Pool> getPools() {
		return pools;
	}

	public Pool getPool(int i) {
		return pools.get(i);
	}

	/**
	 * Time per data unit from src to dst; a missing pair takes the reverse pair, else 0.
	 */
	public int getDelay(Pool src, Pool dst) {
		Integer delay = delays.get(src.getName() + ">" + dst.getName());
		if (delay == null)
			delay = delays.getOrDefault(dst.getName() + ">" + src.getName(), 0);
		return delay;
	}

	public int nrOfProcs() {
		int n = 0;
		for (Pool pool : pools)
			n += pool.getPoolSize();
		return n;
	}

	/**
	 * The pool of the processor with that global index, null past the last one.
	 */
	public Pool getPoolByProcessorId(int globalIndex) {
		for (Pool pool : pools) {
			// Subtracting each skipped pool's size makes the index local to the pools that remain.
			// Example: sizes 2 then 1 with index 2 skip the first pool and land at local 0 of the
			// second.
			if (globalIndex < pool.getPoolSize())
				return pool;
			globalIndex -= pool.getPoolSize();
		}
		return null;
	}

	public int getPoolOffset(Pool pool) {
		int offset = 0;
		for (Pool p : pools) {
			// Compares by identity; the offset is the total size of the pools before the match,
			// e.g. 2 for the second pool when the first has size 2.
			if (p == pool)
				break;
			offset += p.getPoolSize();
		}
		return offset;
	}
}
