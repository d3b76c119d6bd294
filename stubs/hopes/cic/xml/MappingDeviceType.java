// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): a device of a mapped task, with the processors it uses.
package hopes.cic.xml;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class MappingDeviceType {
	@XmlAttribute
	private String name;
	private List<MappingProcessorIdType> processor = new ArrayList<MappingProcessorIdType>();

	public List<MappingProcessorIdType> getProcessor() {
		return processor;
	}
}
