// Stand-in for the outside selector library (package pisa.selector.generalselector), written for
// this project from its callers (expo.Spea2Wrapper).
package pisa.selector.generalselector;

import java.util.ArrayList;

/**
 * One individual: its id (the gene id), dim objective values (all minimised) and a fitness.
 */
public class PISAIndividual {
	int index;
	double[] objective;
	double fitness;
	
	public PISAIndividual(int index, int dim){
		this.index = index;
		this.objective = new double[dim];
	}
	
	/**
	 * Takes the first dim values of the list (Numbers, e.g. the gene's Double fitness values).
	 */
	public void setObjectiveValue(ArrayList<?> values){
		for(int i=0;i<objective.length && i<values.size();i++)
			objective[i] = ((Number)values.get(i)).doubleValue();
	}
	
	public void setFitness(double fitness){
		this.fitness = fitness;
	}
}
