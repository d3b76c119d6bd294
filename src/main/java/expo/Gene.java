package expo;

import java.util.ArrayList;

/**
 * An individual of the population. Fitness values are Double objects, and indices 0 and 1 are read
 * as the first two objectives.
 */
public interface Gene extends Cloneable{
			
	public String getFitnessString();
	
	public ArrayList getFitnessValues();	
	
	/**
	 * Creates a mutated gene based on the calling gene.
	 * @return a new mutated gene.
	 */
	
	Gene mutateGene();

	/**
	 * Creates two gene objects by crossing the current gene with a second gene
	 * @param gene2	The second gene that is used for crossing
	 * @return The two gene objects which have been created
	 */
	
	Gene[] crossOverGene(Gene gene2);
	
	/**
	 * Gets a long description of the object.
	 * @return The current description
	 */
	
	String getFullDescription();
	
	/**
	 * Gets a shortened description of the object.
	 * @return The current description
	 */
	
	String getShortDescription();
	
	Object clone();
	
	/**
	 * Repairs a gene
	 */
	Gene repair();

	/**
	 * Get the schedule of the gene
	 */

	Gene getSchedule();

	/**
	 * Performs a local optimization on the gene. 
	 */	
	void localOptimize();

	/**
	 * Used when crossover or mutation is skipped, so a child is never the same object as its
	 * parent.
	 */
	public Gene deepClone();
}
