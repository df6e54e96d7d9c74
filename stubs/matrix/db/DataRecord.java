// Stand-in for the PLM server's Java API: one object of the stand-in's data file, with its type,
// vault and selectable values; the business object, relationship and path records extend it.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public abstract class DataRecord
{
	final String mType;
	final String mVault;
	private final Map<String, StringList> mValues = new HashMap<String, StringList>();

	DataRecord(String type, String vault)
	{
		mType = type;
		mVault = vault;
	}

	void addValue(String selectable, String value)
	{
		if (!mValues.containsKey(selectable)) {
			mValues.put(selectable, new StringList());
		}
		mValues.get(selectable).add(value);
	}

	/**
	 * The first value of the selectable, or "" when the object has none.
	 */
	public String getSelectData(String selectable)
	{
		StringList values = mValues.get(selectable);
		return values == null ? "" : values.get(0);
	}

	/**
	 * All values of the selectable in file order, or an empty list when the object has none.
	 */
	public StringList getSelectDataList(String selectable)
	{
		StringList values = mValues.get(selectable);
		return values == null ? new StringList() : values;
	}
}
