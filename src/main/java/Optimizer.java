/*
 * Builds an SADFSet from the parsed maps and architecture and lists its SADFs from the input path
 * and info file. It then prepares a MainOptimizer in HOPES mode with parameters from expo_org.xml
 * and opens the user interface on the set.
 */
import data_structure.Library;

import expo.MainOptimizer;

import java.util.ArrayList;
import java.util.HashMap;

import model.app.SADF;
import model.app.SADFSet;
import model.architecture.GenericArch;

public class Optimizer {

	/**
	 * 初始化 ExpoOptimizer 所需要的参数
	 * @param sadfgs
	 */
	public void initFromHopes(HashMap<String, SADF> sadfgs, 
			HashMap<String, ArrayList<Library>> libraries,
			GenericArch arch,
			String inputPath,
			String infoFile,
			String appName) {
		SADFSet sadfSet = new SADFSet();
		sadfSet.init(sadfgs,libraries,arch);
		sadfSet.makeSADFList(inputPath,infoFile);
		MainOptimizer mo = new MainOptimizer(sadfSet);
		mo.setIsHopes(true);
		mo.readParam("expo_org.xml");
		mo.setFileList();
		new expo.gui.UserInterface(sadfSet, false);
	}
}
