// Stand-in for the PLM server's Java API (matrix.db.RelationshipQueryIterator): iterates the RelationshipWithSelect records
// that a query selected.
package matrix.db;

import java.util.List;

public class RelationshipQueryIterator extends DataIterator<RelationshipWithSelect>
{
	RelationshipQueryIterator(List<RelationshipWithSelect> records)
	{
		super(records);
	}
}
