// Stand-in for the PLM server's Java API (matrix.db.RelationshipWithSelect): a relationship of the stand-in's data
// file with its selectable values.
package matrix.db;

public class RelationshipWithSelect extends DataRecord
{
	RelationshipWithSelect(String type, String vault)
	{
		super(type, vault);
	}
}
