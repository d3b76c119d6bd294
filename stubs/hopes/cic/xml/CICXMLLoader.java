// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): reads and writes one kind of those files through JAXB.
package hopes.cic.xml;

import hopes.cic.exception.CICXMLException;

import java.io.File;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

class CICXMLLoader<T> {
	private final Class<T> type;

	CICXMLLoader(Class<T> type) {
		this.type = type;
	}

	public T loadResource(String fileName) throws CICXMLException {
		try {
			return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new File(fileName)));
		} catch (JAXBException e) {
			throw new CICXMLException(e);
		}
	}

	public void storeResource(T resource, File file) throws CICXMLException {
		try {
			Marshaller marshaller = JAXBContext.newInstance(type).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(resource, file);
		} catch (JAXBException e) {
			throw new CICXMLException(e);
		}
	}
}
