// Stand-in for the CIC XML library: loads and stores a CIC mapping file.
package hopes.cic.xml;

public class CICMappingTypeLoader extends CICXMLLoader<CICMappingType> {
	public CICMappingTypeLoader() {
		super(CICMappingType.class);
	}
}
