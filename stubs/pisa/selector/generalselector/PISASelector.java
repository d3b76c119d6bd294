// Stand-in for the outside selector library (package pisa.selector.generalselector), written for
// this project from its callers (expo.EXPO, expo.EXPOoptimizer, expo.Spea2Wrapper).
package pisa.selector.generalselector;

/**
 * A selector loaded by class name. readPop gives it the current population, selection chooses the
 * archive and the mating individuals, whose ids (the gene ids) returnArc and returnSel give.
 */
public interface PISASelector {
	
	void initialize(int alpha, int mu, int lambda, int dim);
	
	void readPop(PISAPopulation pop);
	
	void selection();
	
	int[] returnSel();
	
	int[] returnArc();
}
