// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): loads and stores a mapping file.
package hopes.cic.xml;

public class CICMappingTypeLoader extends CICXMLLoader<CICMappingType> {
	public CICMappingTypeLoader() {
		super(CICMappingType.class);
	}
}
