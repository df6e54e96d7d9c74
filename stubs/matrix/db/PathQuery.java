// Stand-in for the PLM server's Java API (matrix.db.PathQuery): a query on the paths of the
// stand-in's data file.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery extends DataQuery<PathWithSelect>
{
	public PathQuery()
	{
		super(PathWithSelect.class);
	}

	public void setPathType(String type)
	{
		mType = type;
	}

	/**
	 * The last argument is taken and not used; its callers pass null.
	 */
	public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, Object unused) throws MatrixException
	{
		return new PathQueryIterator(select(context));
	}

	public void close(Context context) {}
}
