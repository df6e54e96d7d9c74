// Stand-in for the PLM server's Java API: what the business object, relationship and path queries
// share. A query returns the records of its kind whose type equals the query's type, whose vault
// equals the vault pattern where one was set, and for which the where expression holds. The where
// expression is empty or SELECTABLE == 'VALUE' (or "VALUE"), any spacing; others are refused.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public abstract class DataQuery<T extends DataRecord>
{
	private static final Pattern EQUALS = Pattern.compile("\\s*([^=\\s]+)\\s*==\\s*(['\"])(.*)\\2\\s*");

	private final Class<T> mKind;
	String mType = "";
	private String mVault = null;
	private String mWhere = "";

	DataQuery(Class<T> kind)
	{
		mKind = kind;
	}

	public void setVaultPattern(String vault)
	{
		mVault = vault;
	}

	public void setWhereExpression(String where)
	{
		mWhere = where;
	}

	List<T> select(Context context) throws MatrixException
	{
		String selectable = null;
		String value = null;
		if (mWhere != null && !mWhere.trim().isEmpty()) {
			Matcher matcher = EQUALS.matcher(mWhere);
			if (!matcher.matches()) {
				throw new MatrixException("Where expression not supported: " + mWhere);
			}
			selectable = matcher.group(1);
			value = matcher.group(3);
		}
		List<T> result = new ArrayList<T>();
		for (DataRecord record : context.getRecords()) {
			if (mKind.isInstance(record) && record.mType.equals(mType)
					&& (mVault == null || record.mVault.equals(mVault))
					&& (selectable == null || record.getSelectData(selectable).equals(value))) {
				result.add(mKind.cast(record));
			}
		}
		return result;
	}
}
