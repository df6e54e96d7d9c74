// Stand-in for the PLM server's Java API: the iterator that the three query iterators share, over
// the records that a query selected.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public abstract class DataIterator<T extends DataRecord>
{
	private final Iterator<T> mRecords;

	DataIterator(List<T> records)
	{
		mRecords = records.iterator();
	}

	public boolean hasNext()
	{
		return mRecords.hasNext();
	}

	public T next()
	{
		return mRecords.next();
	}

	public void close() {}
}
