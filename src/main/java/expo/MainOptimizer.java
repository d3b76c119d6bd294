package expo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import model.app.SADF;
import model.app.SADFSet;

public class MainOptimizer {
	
	   /**
     * An instance of a random number generator that is used everywhere in the EXPO.
     * Here is the Random generator:
     */
    public static Random random;

    public SADFSet sadfSet;
    
	/**
	 * ParameterSet is cleared before seeding, so the seed comes from the cleared state, not from a
	 * later readParam.
	 */
	public MainOptimizer(SADFSet sadfSet) {
		ParameterSet.clear();
		// A shared static generator, replaced every time a MainOptimizer is built.
		random=new Random(ParameterSet.seed);
		this.sadfSet = sadfSet;
		setFileList();
	}
	
	public void setIsHopes(boolean isHopes){
		ParameterSet.isHopes = isHopes;
	}
	
	public void readParam(String parameterFileName){
		ParameterSet.parameterInput(parameterFileName);
	}
	
	public void setFilePaths(String mappingFileList,ArrayList<String> schedFileList){
		ParameterSet.mappingFileName=mappingFileList;//the pathway of mapping file for sdf3 format.
		ParameterSet.schedFileName = schedFileList;
	}

	public void paramSet()
	{
		// Stores each SADF's file info under its name. A repeated name overwrites the earlier
		// entry.
		for (Iterator<SADF> iterator = this.sadfSet.getSadfgs().values().iterator(); iterator.hasNext();) {
        	SADF sadfg = iterator.next();
        	HashMap<String, String> fileList = sadfg.getFileInfo();
			ParameterSet.sadfFileList.put(sadfg.getName(), fileList);
			ParameterSet.specFileList.put(sadfg.getName(), fileList);
		}
	}

	/**
	 * Also runs in the constructor. A second call puts the same entries again.
	 */
	public void setFileList(){
		paramSet();
	}
	
	public void readArchitectureFile(String filename){
		ParameterSet.archFile = filename;
	}
	
}
