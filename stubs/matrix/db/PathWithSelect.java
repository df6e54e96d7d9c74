// Stand-in for the PLM server's Java API (matrix.db.PathWithSelect): a path of the stand-in's data
// file with its selectable values.
package matrix.db;

public class PathWithSelect extends DataRecord
{
	PathWithSelect(String type, String vault)
	{
		super(type, vault);
	}
}
