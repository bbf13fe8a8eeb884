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
		String myO1 = (String) o1;
		String myO2 = (String) o2;
		Properties descriptions = owner.styleDescriptionsTable;
		if (descriptions != null)
		{
			String desc1 = owner.styleDescriptionsTable.getProperty(myO1);
			String desc2 = owner.styleDescriptionsTable.getProperty(myO2);
			if (desc1 != null && desc2 != null)
			{
				// both are defined, compare descriptions
				return desc1.compareToIgnoreCase(desc2);
			}
			else if (desc1 != null && myO2 != null)
			{
				return desc1.compareToIgnoreCase(myO2);
			}
			else if (desc2 != null && myO1 != null)
			{
				return myO1.compareToIgnoreCase(desc2);
			}
		}
		if (myO1 == null) return 0;
		if (myO2 == null) return 0;
		return myO1.compareToIgnoreCase(myO2);
	}
}
