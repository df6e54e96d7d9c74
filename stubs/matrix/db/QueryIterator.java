// Stand-in for the PLM server's Java API (matrix.db.QueryIterator): iterates the BusinessObjectWithSelect records
// that a query selected.
package matrix.db;

import java.util.List;

public class QueryIterator extends DataIterator<BusinessObjectWithSelect>
{
	QueryIterator(List<BusinessObjectWithSelect> records)
	{
		super(records);
	}
}
