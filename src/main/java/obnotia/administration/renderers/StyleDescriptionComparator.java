/*
 * Orders style names case-insensitively by their descriptions in the owner's
 * styleDescriptionsTable, using the raw name wherever a description is missing. For example, if h1
 * maps to Heading and p has no entry, comparing them compares Heading with p.
 */
package obnotia.administration.renderers;

import java.util.Comparator;
import java.util.Properties;

class StyleDescriptionComparator implements Comparator {

	private final HtmlEditor owner;

	StyleDescriptionComparator(HtmlEditor owner) {
		super();
		this.owner = owner;
	}

	public int compare(Object o1, Object o2) {
		String name1 = (String) o1;
		String name2 = (String) o2;
		Properties descriptions = owner.styleDescriptionsTable;
		if (descriptions != null)
		{
			String desc1 = owner.styleDescriptionsTable.getProperty(name1);
			String desc2 = owner.styleDescriptionsTable.getProperty(name2);
			if (desc1 != null && desc2 != null)
			{
				// both are defined, compare descriptions
				return desc1.compareToIgnoreCase(desc2);
			}
			else if (desc1 != null && name2 != null)
			{
				return desc1.compareToIgnoreCase(name2);
			}
			else if (desc2 != null && name1 != null)
			{
				return name1.compareToIgnoreCase(desc2);
			}
		}
		// This is reached when no description applies or the table is absent; a null name then
		// compares as equal to anything.
		if (name1 == null) return 0;
		if (name2 == null) return 0;
		return name1.compareToIgnoreCase(name2);
	}
}
