/*
 * Replaces every occurrence of oldString in existingStr with replacement. It swaps the first
 * match, then recurses on the text after the inserted replacement. Example: ("a","b","aXa") gives
 * "bXa", then "b" + replace("Xa") = "bXb". Because each search starts after the replacement, a
 * replacement containing oldString is not replaced again. An empty oldString just prepends the
 * replacement once.
 */
package unnamed;

public final class StringReplacer {

	public static String replaceAll(String oldString, String replacement,
			String existingStr) {
		StringBuffer result;
		int index = existingStr.indexOf(oldString);
		result = new StringBuffer();
		if (index != -1) {
			result.append(existingStr.substring(0, index));
			result.append(replacement);
			result.append(existingStr.substring(index + oldString.length(), existingStr.length()));
		} else {
			result.append(existingStr);
		}
		String result2 = result.toString();
		int next = index + replacement.length();
		if (oldString.length() > 0 && result2.indexOf(oldString, next) != -1) {
			return result2.substring(0, next) + replaceAll(oldString, replacement, result2.substring(next));
		}
		return result.toString();
	}

}
