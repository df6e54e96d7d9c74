// Stand-in for the PLM server's Java API (matrix.db.RelationshipQuery): a query on the
// relationships of the stand-in's data file.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipQuery extends DataQuery<RelationshipWithSelect>
{
	public RelationshipQuery()
	{
		super(RelationshipWithSelect.class);
	}

	public void setRelationshipType(String type)
	{
		mType = type;
	}

	public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException
	{
		return new RelationshipQueryIterator(select(context));
	}
}
