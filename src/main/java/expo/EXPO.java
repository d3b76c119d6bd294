package expo;

import expo.gui.DSEPanel;
import expo.plot.PopulationPlot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import pisa.selector.generalselector.PISASelector;

import sps.SPSGene;
import sps.SPSSpecification;

/**
 * One optimisation run. It holds the population, the specification and the plot. uniqueId numbers
 * instances 0, 1, 2 in creation order.
 */
public class EXPO{

    /**
     * Organizes the different EXPO instances
     */
	public static int globalId=0;
	
    /**
     * Organizes the different EXPO instances
     */
	public int uniqueId;
	
    /**
     * The parameter file containing the standard parameters
     */	
    public String parameterFileName;
	
    /**
     * The population containing the individuals
     */
    public Population population;
    
	/**
	 * Plots the points on the screen
	 */
	public PopulationPlot plot=new PopulationPlot(400*uniqueId,0,"Current Population",null,this);
	
	/**
	 * The used variation and selection operators
	 */
	public EXPOoptimizer optimizer;
	
	/**
	 * The specification used.
	 */
	public SPSSpecification specification;
	
	/**
	 * The name of the graph used
	 */
	public String graphName;

	public DSEPanel panel;
	
	/**
	 * Field initialisers run before this body, so the plot created at the field sees uniqueId as
	 * 0.
	 */
	public EXPO(SPSSpecification spec, String name){
		specification=spec;
		graphName=name;
		uniqueId=globalId;
		globalId++;		
	}	
	
	public void displayHelpText(){
	        System.out.println("Please start the EXPO Tool using the following options:");
	        System.out.println("expo parameter ");
	        System.out.println("where:");
	        System.out.println("\t parameter \t \t the name of the file containing the parameters for the expo tool");
	        System.out.println("\t\t\t\t (normally the value 'expo' should be used)");
	}		

	/**
	 * Prints a text to the standard output.<br>
	 * This can later be extended by means of an GUI or tracing output.
	 * @param text	The text to print
	 */
	public void debugPrint(String text){
		// Console output appears only when ParameterSet.debugPrint is nonzero. The status text is
		// always attempted.
		if(ParameterSet.debugPrint != 0)
			System.out.println(text);
		addToStatusText(text);
	}
	
	/**
	 * Writes the given text in the status text area of the GUI 
	 * @param text text to write
	 */
	public void addToStatusText(String text){
		// Without a panel the text is dropped. The leading CRLF puts each entry on its own line.
		if(panel != null){
			panel.addToStatusText("\r\n"+text);
		}
	}		
	
	/**
	 * Constructs the initial population
	 */
	public void constructIniPop(){
		// Replaces any existing population with populationSize new genes. A size of zero or less
		// gives an empty population.
		population=new Population();
		for(int i=0;i<ParameterSet.populationSize;i++){
			Gene gene = new SPSGene(specification);
			population.addGene(gene);
		}
	}
	
	public void touch() {
	}		
	
	/**
	 * Plots the population in the gui
	 * @param curPop The current population to plot
	 * @param update flag for drawing points in an already existing plot or whether a new plot should be drawn
	 */
	public void drawPopulation(Population curPop, boolean update) {
		
	    /**
	     * create a new PopulationPlot unless the existing one is updated
	     */
		if(!update){
	 	    plot = new PopulationPlot(0,0,"Current Population", specification.getObjectiveList(), this);	
		}
	
	    /**
	     * The names of the objectives for labelling the axis of the plot
	     */
	    if(specification.getObjectiveList()!=null){
	 	    // The x axis shows objective 0 and the y axis objective 1, so the list needs at least
	 	    // two entries.
	 	    plot.pt.setXLabel(specification.getObjectiveList().get(0));
	 	    plot.pt.setYLabel(specification.getObjectiveList().get(1));
	    }
	    
		/**
		 * stores the number of objectives
		 */
		int dim=ParameterSet.dim;
		
		/**
		 * The fitness values of all individuals in a two dimensional array
		 */
		double[][] fitness=new double[dim][];
		
		/**
		 * The weightings of the objectives for x
		 */			
		double[] xWeight=new double[dim];
		
		/**
		 * The weightings of the objectives for y
		 */			
		double[] yWeight=new double[dim];
		
		/**
		 * A temporary list for storing the gene ID's.  
		 */
		ArrayList tempList=new ArrayList();
		
		/**
		 * The number of genes for plotting
		 */
		int numberOfGenes=curPop.size();

		/**
		 * Initializing the fitness array
		 */
		for(int j=0;j<dim;j++)
			fitness[j]=new double[numberOfGenes];
			
		/**
		 * Reading the fitness values from the population
		 */
		
	    int count;
	    Gene gene;		
		Iterator i=curPop.genes.keySet().iterator();
		// idx follows the key iteration order, which keeps the fitness columns, tempList and
		// geneID aligned.
		int idx=0;
		while(i.hasNext()){
			count=((Integer)i.next()).intValue();
			gene=curPop.genes.get(count);
			tempList.add(Integer.valueOf(count));				
			fitness[0][idx]=((Double)gene.getFitnessValues().get(0)).doubleValue();
			for(int j=1;j<dim;j++)
				fitness[j][idx]=((Double)gene.getFitnessValues().get(j)).doubleValue();
			idx++;				
		}
			
		/**
		 * x shows the first objective, y the second one
		 */
		for(int i1=0;i1<dim;i1++){
			// Puts objective 0 on x and objective 1 on y, which needs dim of at least 2. For
			// fitness (3.0, 7.0, 5.0) this gives x=3, y=7.
			xWeight[0]=1;
			xWeight[1]=0;
			yWeight[0]=0;
			yWeight[1]=1;
		}			

		/**
		 * Initialization of double arrays for picture
		*/
			
		double[] x=new double[numberOfGenes];
		double[] y=new double[numberOfGenes];
		int[] geneID=new int[numberOfGenes];
			
		/**
		 * Building the picture from the data
		 */
		for(int i1=0;i1<numberOfGenes;i1++){
			x[i1]=0;
			y[i1]=0;
			geneID[i1]=((Integer)tempList.get(i1)).intValue();
			for(int j=0;j<dim;j++){
				x[i1]+=xWeight[j]*fitness[j][i1];
				y[i1]+=yWeight[j]*fitness[j][i1];
			}						
		}
		
		// On update, the existing data set 0 is cleared before the new points are drawn.
		if(update)
			plot.pt.clear(0);
		tempList.clear();
		plot.drawPoints(x,y,geneID);				
	}
	
	public void cleanPopFile(){
		try{
			FileWriter writer=new FileWriter(new File(ParameterSet.populationFile),false);
			// Writes an empty population file: a count of 0, then END.
			writer.write("0\r\nEND\r\n");
			writer.flush();
			writer.close();
		}catch(IOException e){
			System.err.println(e);
		}
	}	
	
	/**
	 * Writes the current population to the output file
	 */
	public void writePopFile(){
		String tmp_strg="";
	    /**
	     * cleaning old file first
	     */
	 	cleanPopFile();
	    
	    try{
	      // Layout: a count line, one "id fitness" line per gene, then " END". For genes 4 and 7
	      // this gives "2", "4 ...", "7 ...", " END".
	      FileWriter writer=new FileWriter(new File(ParameterSet.populationFile));
	      writer.write(Integer.toString(population.genes.size())+"\r\n");
	      Gene gene;
	      int geneID;
	      Iterator iter=population.genes.keySet().iterator();
	      while(iter.hasNext()){
	        geneID = ((Integer)iter.next()).intValue();
	        gene = population.getGene(geneID);
	        tmp_strg=geneID+" ";
	        tmp_strg+=gene.getFitnessString();
	        tmp_strg+="\r\n";
	        writer.write(tmp_strg);
	      }
	      writer.write(" END");
	      writer.flush();
	      writer.close();
	    }catch(IOException e){
	      System.err.println(e);
	    }

		touch();
		    
		debugPrint("Population written to file.");
	}

	/**
	 * Cleans the passed population in place, keeping only the archive ids the selector returns. A
	 * new selector is loaded by class name on each call.
	 */
	public Population reducePopulation(Population pop){
		PISASelector selector=null;

		try {
			selector = (PISASelector)Class.forName(ParameterSet.selectorName).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		selector.initialize(ParameterSet.populationSize, ParameterSet.mu, ParameterSet.lambda, ParameterSet.dim);
		selector.readPop(Spea2Wrapper.popToSPEApop(pop));	
		selector.selection();
		int[] popArc = selector.returnArc();
		pop.clean(popArc);
		return pop;
	}
}
