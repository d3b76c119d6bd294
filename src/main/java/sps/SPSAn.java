/*
 * Turns a candidate mapping into a two-value fitness list whose pair of objectives depends on the
 * mode. The generic gene is cast to SPSGene and two of its metrics are read from it. Modes 6 and 7
 * produce the same pair.
 */
package sps;

import expo.Gene;

import java.util.ArrayList;

public class SPSAn {
	
	/**
	 * Selector constants; COST is the value mode 1 passes to getTotalMigrationCost.
	 */
	public static final int COST = 0;
	public static final int COUNT = 1;
	public static final int PROCESSORS = 2;

	//important method of problem-specific specification
	public ArrayList analyze(Gene gene,int mode) {
		
		// The cast throws ClassCastException if the gene is not an SPSGene.
		SPSGene myGene = (SPSGene) gene;
		ArrayList<Double> fitness = new ArrayList<Double>();

		// Index 0 always holds the first objective and index 1 the second. A mode outside 1 to 7
		// returns an empty list.
		if (mode == 1) {
			
			fitness.add(0,Double.valueOf(myGene.getMaxThroughput()));
			fitness.add(1,Double.valueOf(myGene.getTotalMigrationCost(COST)));
			
		} else if (mode == 2) {
			
			fitness.add(0,Double.valueOf(myGene.getMaxThroughput()));
			fitness.add(1,Double.valueOf(myGene.getProcMigrationCost()));
					
		} else if (mode == 3) {
			
			fitness.add(0,Double.valueOf(myGene.getSADFThroughputRequirementWithPenalty()));
			fitness.add(1,Double.valueOf(myGene.getMaxProcCost()));

		} else if (mode == 4) {
			
			fitness.add(0,Double.valueOf(myGene.getSADFThroughputRequirementWithPenalty_Blocking()));
			fitness.add(1,Double.valueOf(myGene.getMaxProcCost()));
			
		} else if (mode == 5) {
			fitness.add(0,Double.valueOf(myGene.getMaxThroughput()));
			fitness.add(1,Double.valueOf(myGene.getMaxProcCost()));
			
						
		} else if (mode == 6) {
			// Modes 6 and 7 compute identical values, max latency then max processor cost.
			fitness.add(0,Double.valueOf(myGene.getMaxLatency()));
			fitness.add(1,Double.valueOf(myGene.getMaxProcCost()));	
			
		} else if (mode == 7) {
			fitness.add(0,Double.valueOf(myGene.getMaxLatency()));
			fitness.add(1,Double.valueOf(myGene.getMaxProcCost()));	
			
		}
		
		return fitness;
	}
	


}
