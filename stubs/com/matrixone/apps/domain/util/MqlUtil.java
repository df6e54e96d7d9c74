// Stand-in for the PLM server's Java API (com.matrixone.apps.domain.util.MqlUtil): runs the one
// command form the program sends, "query connection type T where 'EXPR' select S1 S2 ...;", through
// the stand-in's relationship query, and prints for each match a "relationship T" line followed by
// one "S = value" line per selectable. Any other command is refused.
package com.matrixone.apps.domain.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MqlUtil
{
	private static final Pattern CONNECTION_QUERY = Pattern.compile("query connection type (\\S+) where '(.*)'\\s+select ([^;]+);");

	/**
	 * The two flags are taken and not used by the stand-in.
	 */
	public static String mqlCommand(Context context, boolean bFirstFlag, String command, boolean bLastFlag) throws MatrixException
	{
		Matcher matcher = CONNECTION_QUERY.matcher(command.trim());
		if (!matcher.matches()) {
			throw new MatrixException("Command not supported: " + command);
		}
		RelationshipQuery query = new RelationshipQuery();
		query.setRelationshipType(matcher.group(1));
		query.setWhereExpression(matcher.group(2));
		String[] selects = matcher.group(3).trim().split("\\s+");
		StringBuilder result = new StringBuilder();
		RelationshipQueryIterator itr = query.getIterator(context, new StringList(), (short) 0);
		while (itr.hasNext()) {
			RelationshipWithSelect relationship = itr.next();
			result.append("relationship ").append(matcher.group(1)).append('\n');
			for (String selectable : selects) {
				result.append(selectable).append(" = ").append(relationship.getSelectData(selectable)).append('\n');
			}
		}
		itr.close();
		return result.toString();
	}
}
