/*
 * Runs the evolutionary loop as a daemon thread that polls every pollingInterval milliseconds and
 * acts on the volatile state and keepRunning fields, which other threads may set. State 0 builds
 * the initial population and pauses. State 1 creates the selector and selects. State 2 cleans the
 * population to the archive, writes and plots it, and adds children. State 3 selects again and
 * returns to 2. States 4 and 5 end the thread, and states 8 and 11 restart from 0. popSel and
 * popArc carry each selection's result into the next generation.
 */
package expo;

import hv.Hypervolume;

import java.util.Iterator;

import pisa.selector.generalselector.PISASelector;

public class EXPOoptimizer extends Thread {
	/**
	 * Used to determine if optimizer.run() should be running or just listening until the keepRunning flag is set to true
	 */
	public volatile boolean keepRunning = false;
	/**
	 * When false, generations skip redrawing the plot.
	 */
	public volatile boolean keepPlotUpdate = true;
	/**
	 * Incremented at the start of each state-2 pass; with maximumGenerations 3, passes run at
	 * counts 1, 2 and 3, and at 4 the check 4 < 4 fails, so the loop idles in state 2.
	 */
	private int generationCount = 1;
	private PISASelector selector;
	private int[] popSel;
	private int[] popArc;
	/**
	 * Codes handled by run: 0, 1, 2, 3, 4, 5, 8 and 11; any other value does nothing.
	 */
	public volatile int state;
	public double latest_hv = 0;
	public int last_generation = 0;
	
	/**
	 * Minimum number of generations between hypervolume checks in terminateCondition.
	 */
	public static final int hv_polling_interval= 300;
	public EXPO expo= null;
	
	/**
	 * expo is assigned before start() so that run never sees it unset; run itself sets keepRunning
	 * and state 0, so initialisation starts on the first poll.
	 */
	public EXPOoptimizer(EXPO _expo) {
		setDaemon(true);
		expo = _expo;
		this.start();
	}
		
	@Override
	public void run(){
		
		// Best values of objectives 0 and 1 seen so far; they start at MAX_VALUE so the first
		// generation always lowers them.
		double globalMinProc = Double.MAX_VALUE;
	    double globalMinMig = Double.MAX_VALUE;
	    int globalCount=0;
	    long start_time=0;
		long end_time=0;
		start_time=System.currentTimeMillis(); 
		keepRunning = true;
		
		state = 0;

		while(true){	    
			if(keepRunning)
			{
				if(state == 2 && (generationCount<ParameterSet.maximumGenerations+1 || 
						ParameterSet.maximumGenerations == 0)){
					/**
					 * the main loop
					 */
					expo.debugPrint("****** Generation " +generationCount+" *******");
					
					generationCount++;
					
					// Needs popArc from an earlier state 1 or 3; the population is cut to the
					// archive before being written and plotted, and children are added only
					// afterwards.
					performClean();
					expo.writePopFile();
					expo.debugPrint("Clean of population finished.");
					if(expo.plot!=null && keepPlotUpdate)
					{
						try{
							expo.drawPopulation(expo.population,true);
						} catch(NullPointerException e){
							System.err.println(e);
						}
					}
					
					performVariation();
					
					expo.debugPrint("Variation finished.");
					
					// The next poll selects on the population that now includes the new children.
					state = 3 ;
				}
				else if(state == 1)
				{
					/**
					 * perform a reduction to get archive of population
					 */
					try {
						// Exceptions from class lookup or construction are printed and not
						// rethrown.
						selector = (PISASelector)Class.forName(ParameterSet.selectorName).newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					
					selector.initialize(ParameterSet.populationSize, ParameterSet.mu, ParameterSet.lambda, ParameterSet.dim);
					selector.readPop(Spea2Wrapper.popToSPEApop(expo.population));	
					selector.selection();
					popSel = selector.returnSel();
					popArc = selector.returnArc();

					state = 2;
				}
				else if(state == 3){
					
					// Reuses the selector created in state 1 without initialising it again.
					selector.readPop(Spea2Wrapper.popToSPEApop(expo.population));	
					selector.selection();
					popSel = selector.returnSel();
					popArc = selector.returnArc();

					state = 2;
					
					/**
			         * count the iterations in which the best values did not change
			         */
					double minProc = Double.MAX_VALUE;
					double minMig = Double.MAX_VALUE;
			        int count;
				    Gene gene;		
					Iterator i=expo.population.genes.keySet().iterator();
					while(i.hasNext()){
						count=((Integer)i.next()).intValue();
						gene=expo.population.genes.get(count);				
						// Each gene needs at least two fitness values here.
						if(minProc > ((Double)gene.getFitnessValues().get(0)).doubleValue())
							minProc = ((Double)gene.getFitnessValues().get(0)).doubleValue();
						if(minMig > ((Double)gene.getFitnessValues().get(1)).doubleValue())
							minMig = ((Double)gene.getFitnessValues().get(1)).doubleValue();					
					}
					
					// Example: globals (5.0, 3.0) and this generation (5.0, 3.0) raise the count
					// to 1; a later minimum of 4.0 for objective 0 lowers globalMinProc and resets
					// the count to 0.
					if(globalMinProc == minProc && globalMinMig == minMig){
						globalCount++;
						System.out.println("count: "+globalCount);
					}
					
					if(globalMinProc > minProc){
						globalMinProc = minProc;
						globalCount=0;
					}
					if(globalMinMig > minMig){
						globalMinMig = minMig;
						globalCount=0;
					}
							
				}
				else if(state==5){
					end_time=System.currentTimeMillis();
					// Elapsed seconds since run started; 12500 ms prints 12.5.
					System.out.println((end_time-start_time)/1000.0);
					expo.debugPrint("Optimization finish");
		
					break;
				}
				else if(state==4)
				{
					// Termination takes two polls: state 4 only logs and moves to 5.
					expo.debugPrint("Preparing to terminate.");
					
					state=5;
				}
				else if(state==0)
				{
					expo.debugPrint("Initialisation sequence started.");
					expo.constructIniPop();
					
					setGenerationCount(1);
					expo.debugPrint("Generation counter set to 1.");

					state = 1;
					
					// State 1 then waits until another thread sets keepRunning to true again.
					keepRunning = false;
				}
				else if(state==8)
				{	
					// reset sets state 1, but state is set to 0 right after it, so the population
					// is rebuilt and the generation count becomes 1 again.
					reset();
					expo.debugPrint("Reset state found.");
					
					state=0;
					keepRunning = true;
				}
				else if(state==11)
				{
					expo.debugPrint("Selector reset performed.");
					
					state=0;
					keepRunning=true;
				}
			}
			// Sleep for a short time span...
			try{
				// Sleeps on every iteration, including while paused; an interrupt is ignored and
				// the loop goes on.
				Thread.sleep(ParameterSet.pollingInterval);
			}
			catch(InterruptedException e){
			}
		}
	}
	
	public void performClean(){
		expo.debugPrint("Population before cleaning: "+Integer.toString(expo.population.size())+" elements.");
		// Keeps only the genes whose IDs are in popArc from the latest selection.
		expo.population.clean(popArc);
		expo.debugPrint("Population after cleaning: "+Integer.toString(expo.population.size())+" elements.");
	}
	
	/**
	 * Performs the variation on the individuals of the population. This means 
	 * it creates a number of new individuals using the crossOver and 
	 * the mutation operator and adds the new generated individuals to the population.
	 */
	public void performVariation(){
		Gene geneToCrossOver1,geneToCrossOver2;
		
		int[] cross;
		try{
			cross=popSel;
	
		//----- Basic Loop	
		int numberOfGenes=cross.length;
		// Parents are taken from popSel two at a time, and each pair yields two children. An odd
		// last parent is paired with the first and yields one child.
		for(int i=0;i<numberOfGenes;i+=2){
			/**
			 * The genes which are crossOvered and mutated.
			 */		
			Gene[] crossedGenes=new Gene[2];
			Gene[] mutatedGenes=new Gene[2];
			Gene[] repairedGenes=new Gene[2];
			Gene[] finalGenes=new Gene[2];
			
			geneToCrossOver1=expo.population.getGene(cross[i]);
			// Example with five parents: pairs (0,1), (2,3), (4,0); for i = 4 only j = 0 passes
			// the check below, so five parents give five children.
			geneToCrossOver2=expo.population.getGene(cross[(i+1)%numberOfGenes]);
			
			// With probability probCrossover the pair is crossed; otherwise the children start as
			// deep clones of the parents.
			if(MainOptimizer.random.nextDouble()<ParameterSet.probCrossover)
				crossedGenes=geneToCrossOver1.crossOverGene(geneToCrossOver2);
			else{
				crossedGenes[0]=geneToCrossOver1.deepClone();
				crossedGenes[1]=geneToCrossOver2.deepClone();
			}

			/**
			 * mutation
			 */
			for(int j=0;j<2;j++){
				// Each child is mutated independently; each step's result feeds repair and then
				// getSchedule.
				if(MainOptimizer.random.nextDouble()<ParameterSet.probMutation)
					mutatedGenes[j]=crossedGenes[j].mutateGene();
				else
					mutatedGenes[j]=crossedGenes[j].deepClone();
				/**
				 * Repair
				 */
				repairedGenes[j]=mutatedGenes[j].repair();
				/**
				 * Constrains
				 */
				finalGenes[j]=repairedGenes[j].getSchedule();
			}

			for(int j=0;j<2;j++){
				if(i+j<numberOfGenes){
					expo.population.addGene(finalGenes[j]);
				}	
			}
		}
		}catch(Exception e){
			// Children added before the exception stay in the population.
			e.printStackTrace();
		}
	}	
	
	@SuppressWarnings("unused")
	public boolean terminateCondition(){
		if(null!= expo && expo.population != null && expo.population.size() != 0)
		{
			if(this.generationCount != 0 && this.generationCount - this.last_generation > hv_polling_interval)
			{
				double cur_hv = Hypervolume.getHyperVolume(expo.population);
				// Relative hypervolume gain since the last check; previous 0.5 and current 0.50004
				// give about 0.00008, below 0.0001, so the method returns true.
				double val = (cur_hv - this.latest_hv)/cur_hv;
				System.out.println(this.latest_hv + " "+cur_hv);
				this.latest_hv = cur_hv;
				this.last_generation = this.generationCount;
				if(cur_hv!=0 &&(cur_hv < 0.000001 || val < 0.0001))
				{
					this.latest_hv = 0;
					this.last_generation = 0;
					return true;
				}
			}
			// With maximumGenerations 100, this returns true from generation 96 onward.
			if(this.generationCount >  ParameterSet.maximumGenerations-5)
			{
				this.latest_hv = 0;
				this.last_generation = 0;
				return true;
			}
			
			return false;
		}
		else{
			return false;
		}
	}
	
	public void reset()
	{
		this.latest_hv = 0;
		this.last_generation = 0;
		this.generationCount = 0;
		this.state = 1;
	}
	
	/**
	 * Sets the current generation number to the generationCount value  
	 * @param generationCounter the new value of the generation counter
	 */
	public void setGenerationCount(int generationCounter){
		generationCount=generationCounter;
	}

	/**
	 * Returns the currently active generation number.
	 * @return the current generation count
	 */
	public int getGenerationCount(){
		return generationCount;
	}
	
	/**
	 * Selection and cleaning act on curPop, a new Population filled from pop. The selector is
	 * created only when none exists and shares the field that run's states 1 and 3 use.
	 */
	public Population reducePopulation(Population pop){
		Population curPop = new Population();
		curPop.addPopulation(pop);
		if(this.selector == null){
			try {
				this.selector = (PISASelector)Class.forName(ParameterSet.selectorName).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			this.selector.initialize(ParameterSet.populationSize, ParameterSet.mu, ParameterSet.lambda, ParameterSet.dim);
		}
		this.selector.readPop(Spea2Wrapper.popToSPEApop(curPop));	
		this.selector.selection();
		int[] popArc = this.selector.returnArc();
		curPop.clean(popArc);
		return curPop;
	}
}
