// Stand-in for the PLM server's Java API (matrix.db.BusinessObjectWithSelect): a business object of the stand-in's data
// file with its selectable values.
package matrix.db;

public class BusinessObjectWithSelect extends DataRecord
{
	BusinessObjectWithSelect(String type, String vault)
	{
		super(type, vault);
	}
}
