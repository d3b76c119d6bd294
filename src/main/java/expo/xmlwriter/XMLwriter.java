/*
 * Writes a main DOM tree and a nested list of further DOM trees to XML files, using one
 * Transformer set up once with UTF-8 encoding and four-space indentation. The main file is written
 * first, then each inner mapping in order. Any transform or I/O failure stops the remaining writes
 * and returns false, leaving files already written on disk.
 */
package expo.xmlwriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XMLwriter {

	/**
	 * appMappingFile must mirror the shape of appMapping: for every appIdx and correl there must
	 * be a matching path, or an unchecked IndexOutOfBoundsException escapes the catch below.
	 */
	public boolean writeGeneXMLFile(DOMSource mainMapping, ArrayList<ArrayList<DOMSource>> appMapping, Path mainMappingFile, ArrayList<ArrayList<Path>> appMappingFile) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// This output key is specific to the Apache/Xalan processor; it sets the indentation
			// width that the INDENT property alone leaves to the processor.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			StreamResult result;
			// Try-with-resources closes each stream right after its transform, even if the
			// transform throws.
			try (FileOutputStream out = new FileOutputStream(new File(mainMappingFile.toString()))) {
				result = new StreamResult(out);
				transformer.transform(mainMapping, result);
			}
			
			for (int appIdx = 0; appIdx < appMapping.size(); appIdx ++){
				ArrayList<DOMSource> mappings = appMapping.get(appIdx);
				for (int correl = 0; correl< mappings.size(); correl++){
					try (FileOutputStream out = new FileOutputStream(new File(appMappingFile.get(appIdx).get(correl).toString()))) {
						result = new StreamResult(out);
						transformer.transform(mappings.get(correl), result);
					}
				}
			}
			
			System.out.println("XML writing succeeds");
			return true;
			
		} catch (TransformerException | IOException tfe) {
			// Both checked exceptions are reported here and turned into a false result instead of
			// propagating.
			tfe.printStackTrace();
			System.out.println("XML writing fails");
			return false;
		}
	}



}
