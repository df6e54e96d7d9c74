// Stand-in for the PLM server's Java API (matrix.db.Query): a query on the business objects of the
// stand-in's data file.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query extends DataQuery<BusinessObjectWithSelect>
{
	public Query()
	{
		super(BusinessObjectWithSelect.class);
	}

	public void open(Context context) {}

	/**
	 * The stand-in's data has no type hierarchy, so there are no subtypes to add.
	 */
	public void setExpandType(boolean bExpand) {}

	public void setBusinessObjectType(String type)
	{
		mType = type;
	}

	public QueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException
	{
		return new QueryIterator(select(context));
	}

	public void close(Context context) {}
}
