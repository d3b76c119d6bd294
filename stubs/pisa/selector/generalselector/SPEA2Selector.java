// Stand-in for the outside selector library (package pisa.selector.generalselector): a SPEA2
// selector written for this project from its callers (expo.EXPO, expo.EXPOoptimizer), loaded by the
// class name given in the parameter selectorName.
package pisa.selector.generalselector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * SPEA2 selection. Environmental selection keeps an archive of alpha individuals: the
 * non-dominated ones first, truncated by nearest-neighbour distance when there are more than
 * alpha, filled by fitness (raw fitness plus k-th nearest-neighbour density) when there are fewer.
 * Mating selection draws mu archive members by binary tournament.
 */
public class SPEA2Selector implements PISASelector {
	private final Random random = new Random(0);
	private int alpha, mu;
	private List<PISAIndividual> pop = new ArrayList<PISAIndividual>();
	private List<PISAIndividual> archive = new ArrayList<PISAIndividual>();
	private int[] sel = new int[0];
	
	public SPEA2Selector(){
	}
	
	public void initialize(int alpha, int mu, int lambda, int dim){
		this.alpha = alpha;
		this.mu = mu;
	}
	
	public void readPop(PISAPopulation pop){
		this.pop = new ArrayList<PISAIndividual>(pop.ind_array);
	}
	
	public void selection(){
		assignFitness();
		archive = new ArrayList<PISAIndividual>();
		for(PISAIndividual ind : pop)
			if(ind.fitness < 1)
				archive.add(ind);
		if(archive.size() > alpha)
			truncate();
		else if(archive.size() < alpha){
			List<PISAIndividual> sorted = new ArrayList<PISAIndividual>(pop);
			sorted.sort((a, b) -> Double.compare(a.fitness, b.fitness));
			archive = new ArrayList<PISAIndividual>(sorted.subList(0, Math.min(alpha, sorted.size())));
		}
		sel = new int[archive.isEmpty() ? 0 : mu];
		for(int i=0;i<sel.length;i++){
			PISAIndividual a = archive.get(random.nextInt(archive.size()));
			PISAIndividual b = archive.get(random.nextInt(archive.size()));
			sel[i] = (b.fitness < a.fitness ? b : a).index;
		}
	}
	
	public int[] returnSel(){
		return sel;
	}
	
	public int[] returnArc(){
		int[] ids = new int[archive.size()];
		for(int i=0;i<ids.length;i++)
			ids[i] = archive.get(i).index;
		return ids;
	}
	
	/**
	 * fitness = raw fitness (sum of the strengths of the dominators, a strength being the number of
	 * individuals dominated) + 1/(distance to the k-th nearest neighbour + 2), k = sqrt(n).
	 */
	private void assignFitness(){
		int n = pop.size();
		int[] strength = new int[n];
		for(int i=0;i<n;i++)
			for(int j=0;j<n;j++)
				if(dominates(pop.get(i), pop.get(j)))
					strength[i]++;
		int k = (int)Math.sqrt(n);
		for(int i=0;i<n;i++){
			double raw = 0;
			for(int j=0;j<n;j++)
				if(dominates(pop.get(j), pop.get(i)))
					raw += strength[j];
			double[] dist = distances(pop.get(i), pop);
			double sigma = dist.length == 0 ? 0 : dist[Math.min(k, dist.length) - 1];
			pop.get(i).fitness = raw + 1.0 / (sigma + 2);
		}
	}
	
	/**
	 * Removes, one at a time, the archive member nearest to the others (ties by the second nearest
	 * and so on) until alpha remain.
	 */
	private void truncate(){
		while(archive.size() > alpha){
			int worst = 0;
			double[] worstDist = distances(archive.get(0), archive);
			for(int i=1;i<archive.size();i++){
				double[] d = distances(archive.get(i), archive);
				if(Arrays.compare(d, worstDist) < 0){
					worst = i;
					worstDist = d;
				}
			}
			archive.remove(worst);
		}
	}
	
	/**
	 * Sorted Euclidean distances in objective space from ind to every other member of set.
	 */
	private static double[] distances(PISAIndividual ind, List<PISAIndividual> set){
		double[] d = new double[set.size() - 1];
		int c = 0;
		for(PISAIndividual o : set){
			if(o == ind)
				continue;
			double s = 0;
			for(int m=0;m<ind.objective.length;m++)
				s += (ind.objective[m] - o.objective[m]) * (ind.objective[m] - o.objective[m]);
			d[c++] = Math.sqrt(s);
		}
		Arrays.sort(d);
		return d;
	}
	
	private static boolean dominates(PISAIndividual a, PISAIndividual b){
		boolean better = false;
		for(int m=0;m<a.objective.length;m++){
			if(a.objective[m] > b.objective[m])
				return false;
			if(a.objective[m] < b.objective[m])
				better = true;
		}
		return better;
	}
}
