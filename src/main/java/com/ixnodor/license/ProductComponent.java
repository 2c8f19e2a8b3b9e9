/*
 * Describes one downloadable component whose fields, apart from the description, are fixed at
 * construction. Instance methods compare two components, by artifact and version or by release
 * date text. Static helpers filter a raw list by component type and sort message packs by name and
 * then newest date. Comparing dates as strings is correct only because every date keeps the
 * yyyy-MM-dd layout, where text order matches time order.
 */
package com.ixnodor.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A downloadable part of the product (message pack, document, executable, solution) as the
 * licence server lists it for a product key.
 */
public class ProductComponent {

	private final String name;
	private final String artifactId;
	private final String version;
	private final String componentType;
	private final String fileName;
	/** yyyy-MM-dd, so that dates compare as text */
	private final String releaseDate;
	private String description;

	public ProductComponent(String name, String artifactId, String version, String componentType, String fileName,
			String releaseDate, String description) {
		this.name = name;
		this.artifactId = artifactId;
		this.version = version;
		this.componentType = componentType;
		this.fileName = fileName;
		this.releaseDate = releaseDate;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public String getVersion() {
		return version;
	}

	public String getComponentType() {
		return componentType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Same artifact in the same version.
	 */
	public boolean matchesVersion(ProductComponent other) {
		// A null artifact id or version on this side never matches, even when the other side is
		// null as well; other itself must not be null.
		return artifactId != null && artifactId.equals(other.artifactId) && version != null
				&& version.equals(other.version);
	}

	/**
	 * True when other was released after this component.
	 */
	public boolean isLaterRelease(ProductComponent other) {
		// A missing date counts as empty text, which sorts before every date, so a dated other is
		// always later than an undated this, and of two undated components neither is later.
		String date = releaseDate == null ? "" : releaseDate;
		String otherDate = other.releaseDate == null ? "" : other.releaseDate;
		return otherDate.compareTo(date) > 0;
	}

	/**
	 * The components of the list whose type is componentType, in list order.
	 */
	public static List<ProductComponent> getProductComponents(List components, String componentType) {
		List<ProductComponent> result = new ArrayList<ProductComponent>();
		for (Object object : components) {
			// The list is raw, so each entry is cast; an entry of another class throws
			// ClassCastException, and a component with a null type never matches.
			ProductComponent component = (ProductComponent) object;
			if (componentType.equals(component.getComponentType()))
				result.add(component);
		}
		return result;
	}

	/**
	 * Sorts by name, then by release date, newest first.
	 */
	public static void sortMessagePacks(List<ProductComponent> messagePacks) {
		Collections.sort(messagePacks, new Comparator<ProductComponent>() {
			public int compare(ProductComponent c1, ProductComponent c2) {
				int compare = String.valueOf(c1.name).compareToIgnoreCase(String.valueOf(c2.name));
				if (compare != 0)
					return compare;
				// The arguments are swapped here so that the later date sorts first;
				// String.valueOf turns a null date into text instead of throwing.
				return String.valueOf(c2.releaseDate).compareTo(String.valueOf(c1.releaseDate));
			}
		});
	}
}
