// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): one task of a mapping file and the devices it runs on.
package hopes.cic.xml;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class MappingTaskType {
	@XmlAttribute
	private String name;
	private List<MappingDeviceType> device = new ArrayList<MappingDeviceType>();

	public String getName() {
		return name;
	}

	public List<MappingDeviceType> getDevice() {
		return device;
	}
}
