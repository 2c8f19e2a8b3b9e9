/*
 * Keeps an ordered list of named image entries, seeded with "Expand" and "Collapse" whenever it is
 * built or cleared, and compares two such lists by name. Adding by name replaces any entry with
 * that name, lookups scan the list linearly, and diff pairs the entries of two managers through
 * ListMatcher and an inner comparator that reports added and removed entries to a listener.
 */
package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

public class HTMLImageManager
{
	/**
	 * The live list: getImages returns it directly and setImages swaps in the caller's list, so
	 * outside changes affect this manager.
	 */
	List images;

	public HTMLImageManager()
	{
		images = new ArrayList();
		initImages();
	}

	/**
	 * Empties the list and re-adds the two defaults, so afterwards the manager holds exactly
	 * "Expand" and "Collapse".
	 */
	public void clear()
	{
		images.clear();
		initImages();
	}

	private void initImages()
	{
		addImage(new ImageInfo("Expand", "images/expandnode.gif"));
		addImage(new ImageInfo("Collapse", "images/collapsenode.gif"));
	}

	public void addImage(ImageInfo imageInfo)
	{
		// Removing first keeps added names unique, but a replaced entry moves to the end: with
		// Expand, Collapse, adding a new Expand gives Collapse, Expand.
		removeImage(imageInfo.getName());
		images.add(imageInfo);
	}

	public ImageInfo addImage(String name)
	{
		removeImage(name);
		ImageInfo imageInfo = new ImageInfo(name);
		images.add(imageInfo);
		return imageInfo;
	}

	private void removeImage(String name)
	{
		// Removes only the first entry with that name; every entry needs a non-null name, or the
		// equals call throws NullPointerException, and getImageInfo follows the same rule.
		for (int i = 0; i < images.size(); i++)
		{
			ImageInfo imageInfo = (ImageInfo) images.get(i);
			if (imageInfo.getName().equals(name))
			{
				images.remove(i);
				return;
			}
		}
	}

	public ImageInfo getImageInfo(String name)
	{
		for (int i = 0; i < images.size(); i++)
		{
			ImageInfo imageInfo = (ImageInfo) images.get(i);
			if (imageInfo.getName().equals(name))
			{
				return imageInfo;
			}
		}
		return null;
	}

	public ImageInfo getImage(int index)
	{
		return (ImageInfo) images.get(index);
	}

	public void removeImage(int index)
	{
		images.remove(index);
	}

	public void setImage(int index, ImageInfo imageInfo)
	{
		images.set(index, imageInfo);
	}

	public List getImages()
	{
		return images;
	}

	public void setImages(List images)
	{
		this.images = images;
	}

	public List getImageNames()
	{
		List imageNames = new ArrayList();
		for (int i = 0; i < getImages().size(); i++)
		{
			ImageInfo imageInfo = getImage(i);
			imageNames.add(imageInfo.getName());
		}
		return imageNames;
	}

	public void diff(HTMLImageManager imageManager2, Object location1, Object location2, DiffMessageListener listener)
	{
		// Copies both lists before matching, so the matcher works on its own lists; the comparator
		// carries the listener and both locations.
		List styles1 = new ArrayList(getImages());
		List styles2 = new ArrayList(imageManager2.getImages());
		ListMatcher matcher = new ListMatcher(new HTMLImageComparator(listener, location1, location2));
		matcher.match(styles1, styles2);
	}

	protected class HTMLImageComparator extends AbstractElementComparator
	{
		Object location1;
		Object location2;
		private DiffMessageListener listener;

		public HTMLImageComparator(DiffMessageListener listener, Object location1, Object location2)
		{
			this.listener = listener;
			this.location1 = location1;
			this.location2 = location2;
		}

		public int getSimilarityIndex(Object obj1, Object obj2)
		{
			ImageInfo style1 = (ImageInfo) obj1;
			ImageInfo style2 = (ImageInfo) obj2;
			// Entries count as similar only when their names are equal, scoring 0; any other pair
			// scores -1.
			if (style1.getName().equals(style2.getName()))
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}

		public void applyMatch(ObjectMatch match)
		{
			// A match may have one side null: an entry only in the second manager is reported NEW
			// at location2, one only in the first DELETED at location1, and a pair with both sides
			// goes to ImageInfo.diff.
			ImageInfo style1 = (ImageInfo) match.getElement1();
			ImageInfo style2 = (ImageInfo) match.getElement2();

			//both styles are equal
			if (style1 != null && style2 != null)
			{
				style1.diff(style2, location1, location2, listener);
			}

			//new  style in file 2
			if ((style1 == null) && (style2 != null))
			{
				listener.diffFound(DiffType.NEW, null, null, null, location2, "Style '" + style2.getName() + "'");
			}

			//style in file 1 was deleted
			if ((style1 != null) && (style2 == null))
			{
				listener.diffFound(DiffType.DELETED, null, null, location1, null, "Style '" + style1.getName() + "'");
			}

		}

	}

	public static class ImageInfo
	{
		String imageFileName;
		String name;

		public ImageInfo()
		{
		}

		public ImageInfo(String name, String imageFileName)
		{
			this.imageFileName = imageFileName;
			this.name = name;
		}

		public ImageInfo(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getImageFileName()
		{
			return imageFileName;
		}

		public void setImageFileName(String imageFileName)
		{
			this.imageFileName = imageFileName;
		}

		public String toString()
		{
			return name;
		}

		public void diff(ImageInfo style2, Object location1, Object location2, DiffMessageListener listener)
		{

		}

	}

}
