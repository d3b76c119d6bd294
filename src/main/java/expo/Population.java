/*
 * Keeps a run's genes in a map by id, with currentID as the next free id; clean prunes the map to
 * a selection and addPopulation merges in another run's genes.
 */
package expo;

import java.util.HashMap;

/**
 * The individuals of one run, keyed by gene id. Ids are given in the order genes are added and are
 * never reused.
 */
public class Population {

	public HashMap<Integer, Gene> genes = new HashMap<Integer, Gene>();

	/**
	 * The id the next added gene gets.
	 */
	public int currentID = 0;

	public void addGene(Gene gene){
		genes.put(currentID, gene);
		currentID++;
	}

	public Gene getGene(int id){
		return genes.get(id);
	}

	public int size(){
		return genes.size();
	}

	/**
	 * Keeps only the genes with these ids. The map is replaced, not changed, so a reader on
	 * another thread keeps a consistent one.
	 */
	public void clean(int[] ids){
		// Ids that are not present are skipped, and currentID is left alone, so removed ids are
		// not handed out again.
		HashMap<Integer, Gene> kept = new HashMap<Integer, Gene>();
		for(int id : ids)
			if(genes.containsKey(id))
				kept.put(id, genes.get(id));
		genes = kept;
	}

	/**
	 * Adds the genes of pop under their own ids; later added genes get ids above both populations'.
	 */
	public void addPopulation(Population pop){
		// A gene of pop whose id is already here replaces ours. With currentID 5 here and 8 in
		// pop, the next added gene gets id 8.
		genes.putAll(pop.genes);
		currentID = Math.max(currentID, pop.currentID);
	}
}
