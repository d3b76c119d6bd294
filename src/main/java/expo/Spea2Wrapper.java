package expo;

import java.util.ArrayList;
import java.util.Iterator;

import pisa.selector.generalselector.PISAIndividual;
import pisa.selector.generalselector.PISAPopulation;

/* Wrapper class to locate translation methods for SPEA2-implementation */


public class Spea2Wrapper {
    /* converts Population into SPEAPop */
    public static PISAPopulation popToSPEApop(Population pop){

        // Builds one selector individual per gene, keyed by the gene ID and carrying the gene's
        // fitness values as objectives. An empty population gives an empty array.
        PISAPopulation speapop = new PISAPopulation();
        speapop.ind_array = new ArrayList<PISAIndividual>();

        for (Iterator iter = pop.genes.keySet().iterator(); iter.hasNext();) {
            int geneID = (Integer)iter.next();

            //Gene with objective evaluation, e.g. fitness and feasibility
            Gene gene = pop.getGene(geneID);
            
            //Create the individual
            PISAIndividual ind = new PISAIndividual(geneID, ParameterSet.dim);            
            ind.setObjectiveValue(gene.getFitnessValues());
 
            //we need to set some value here, it is used later for
            //selection
            ind.setFitness(-1.0);
            speapop.ind_array.add(ind);
        }

        return speapop;
    }

    
    /**
     * Passes the gene IDs of the individuals the selector kept to curPop.clean.
     */
    public static void cleanPop(Population curPop, PISAPopulation selectedPop){
        
        curPop.clean(selectedPop.returngeneIDArray());
    }
}
