// Stand-in for the PLM server's Java API (matrix.db.Context): a session on the stand-in's database,
// a plain text file read once, one object a line:
//   bus|TYPE|VAULT|selectable=value|...    a business object
//   rel|TYPE|VAULT|selectable=value|...    a relationship
//   path|TYPE|VAULT|selectable=value|...   a path
// A selectable given more than once makes a list, in file order. Blank lines and lines starting
// with '#' are skipped. Transaction types: 0 none, 1 read, 2 update.
package matrix.db;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;

public class Context
{
	private final List<DataRecord> mRecords;
	private int mTransactionType = 0;
	private boolean mConnected = true;

	public Context(String dataFile) throws IOException
	{
		mRecords = new ArrayList<DataRecord>();
		try (BufferedReader reader = new BufferedReader(new FileReader(dataFile))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\|");
				DataRecord record = null;
				if (fields.length >= 3) {
					if (fields[0].equals("bus")) {
						record = new BusinessObjectWithSelect(fields[1], fields[2]);
					}
					else if (fields[0].equals("rel")) {
						record = new RelationshipWithSelect(fields[1], fields[2]);
					}
					else if (fields[0].equals("path")) {
						record = new PathWithSelect(fields[1], fields[2]);
					}
				}
				for (int i = 3; record != null && i < fields.length; i++) {
					int equals = fields[i].indexOf('=');
					if (equals <= 0) {
						record = null;
					}
					else {
						record.addValue(fields[i].substring(0, equals), fields[i].substring(equals + 1));
					}
				}
				if (record == null) {
					throw new IOException(dataFile + ":" + lineNumber + ": not a bus, rel or path line: " + line);
				}
				mRecords.add(record);
			}
		}
	}

	private Context(List<DataRecord> records)
	{
		mRecords = records;
	}

	List<DataRecord> getRecords()
	{
		return mRecords;
	}

	/**
	 * Another context on the same data, with a transaction state of its own.
	 */
	public Context getFrameContext(String name) throws MatrixException
	{
		return new Context(mRecords);
	}

	public void setApplication(String application) {}

	public void start(boolean bUpdate)
	{
		mTransactionType = bUpdate ? 2 : 1;
	}

	public void abort()
	{
		mTransactionType = 0;
	}

	public void resume() throws MatrixException {}

	public boolean isTransactionActive()
	{
		return mTransactionType != 0;
	}

	public int getTransactionType()
	{
		return mTransactionType;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public void shutdown()
	{
		abort();
		mConnected = false;
	}

	public void closeContext()
	{
		shutdown();
	}
}
