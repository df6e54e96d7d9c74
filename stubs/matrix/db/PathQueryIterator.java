// Stand-in for the PLM server's Java API (matrix.db.PathQueryIterator): iterates the PathWithSelect records
// that a query selected.
package matrix.db;

import java.util.List;

public class PathQueryIterator extends DataIterator<PathWithSelect>
{
	PathQueryIterator(List<PathWithSelect> records)
	{
		super(records);
	}
}
