// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): a processor named by its pool and its id within the pool.
package hopes.cic.xml;

import java.math.BigInteger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class MappingProcessorIdType {
	@XmlAttribute
	private String pool;
	@XmlAttribute
	private BigInteger localId;

	public String getPool() {
		return pool;
	}

	public void setPool(String pool) {
		this.pool = pool;
	}

	public BigInteger getLocalId() {
		return localId;
	}

	public void setLocalId(BigInteger localId) {
		this.localId = localId;
	}
}
