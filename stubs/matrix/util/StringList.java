// Stand-in for the PLM server's Java API (matrix.util.StringList): a list of strings, used for
// selectables and for the values of a multi-valued selectable.
package matrix.util;

import java.util.Vector;

public class StringList extends Vector<String>
{
}
