// Stand-in for the PLM server's Java API (matrix.util.MatrixException): the checked exception of the
// server calls, whose message grows with each addMessage.
package matrix.util;

public class MatrixException extends Exception
{
	private final StringBuilder mMessage = new StringBuilder();

	public MatrixException() {}

	public MatrixException(String message)
	{
		mMessage.append(message);
	}

	public void addMessage(String message)
	{
		mMessage.append(message);
	}

	@Override
	public String getMessage()
	{
		return mMessage.toString();
	}
}
