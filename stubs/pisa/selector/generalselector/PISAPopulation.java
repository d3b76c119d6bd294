// Stand-in for the outside selector library (package pisa.selector.generalselector), written for
// this project from its callers (expo.Spea2Wrapper).
package pisa.selector.generalselector;

import java.util.ArrayList;

/**
 * The individuals handed to a selector.
 */
public class PISAPopulation {
	public ArrayList<PISAIndividual> ind_array = new ArrayList<PISAIndividual>();
	
	/**
	 * The ids (gene ids) of the individuals, in array order.
	 */
	public int[] returngeneIDArray(){
		int[] ids = new int[ind_array.size()];
		for(int i=0;i<ids.length;i++)
			ids[i] = ind_array.get(i).index;
		return ids;
	}
}
